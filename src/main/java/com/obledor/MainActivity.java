/*
 * Hosts four bottom tabs that switch fragments inside R.id.content. A click on a tab view maps its
 * id to an index from 0 to 3. setTabSelection then builds one transaction: it picks a slide
 * direction from the previous index, hides every existing fragment, clears the tab backgrounds,
 * highlights the chosen tab, and adds its fragment on first use or shows it again later. Fragments
 * are created lazily and kept in fields, so a tab keeps its state when you leave and return.
 * tab_status stores the last index between calls.
 */
package com.obledor;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obledor.fragment.TabFragment_1;
import com.obledor.fragment.TabFragment_2;
import com.obledor.fragment.TabFragment_3;
import com.obledor.fragment.TabFragment_4;

public class MainActivity extends FragmentActivity implements
		View.OnClickListener {
	private View tab_view_1;
	private View tab_view_2;
	private View tab_view_3;
	private View tab_view_4;
	private ImageView tab_icon_1;
	private ImageView tab_icon_2;
	private ImageView tab_icon_3;
	private ImageView tab_icon_4;
	private TextView tab_text_1;
	private TextView tab_text_2;
	private TextView tab_text_3;
	private TextView tab_text_4;
	private FragmentManager fragmentManager;
	private TabFragment_1 tabFragment_1;
	private TabFragment_2 tabFragment_2;
	private TabFragment_3 tabFragment_3;
	private TabFragment_4 tabFragment_4;
	/**
	 * -1 means no tab has been shown yet, so the first selection always uses the forward
	 * animation.
	 */
	private int tab_status = -1;	//当前页下标
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Must run before setTabSelection, which uses the tab views.
		findViewById();
		fragmentManager = getSupportFragmentManager(); //获取Fragment管理器
		setTabSelection(0); //默认首页
	}

	private void setTabSelection(int index)
	{
		FragmentTransaction transaction = fragmentManager.beginTransaction(); //调用自己管理器，建立事务
		// Animations are set first because setCustomAnimations applies only to hide, add and show
		// operations added after it.
		this.setAnimations(transaction,index); //设置按钮效果
		hideFragments(transaction); //隐藏所有Fragment
		clearBackground(); //清楚当前按钮状态
		// An index outside 0–3 leaves every fragment hidden and every tab plain, yet tab_status
		// still changes.
		switch (index) {
		case 0:
			tab_view_1.setBackgroundResource(R.drawable.button_bar_on);//高亮第一下标背景
			if (tabFragment_1 == null) {//判断之前是否执行过，如果有就显示之前的fragment
				tabFragment_1 = new TabFragment_1();//调用Fragment
				transaction.add(R.id.content,tabFragment_1);//加入事务
			} else {
				transaction.show(tabFragment_1);//显示Fragment_1
			}
			break;
		case 1:
			tab_view_2.setBackgroundResource(R.drawable.button_bar_on);
			if (tabFragment_2 == null) {
				tabFragment_2 = new TabFragment_2();
				transaction.add(R.id.content, tabFragment_2);
			} else {
				transaction.show(tabFragment_2);
			}
			break;
		case 2:
			tab_view_3.setBackgroundResource(R.drawable.button_bar_on);
			if (tabFragment_3 == null) {
				tabFragment_3 = new TabFragment_3();
				transaction.add(R.id.content, tabFragment_3);
			} else {
				transaction.show(tabFragment_3);
			}
			break;
		case 3:
			tab_view_4.setBackgroundResource(R.drawable.button_bar_on);
			if (tabFragment_4 == null) {
				tabFragment_4 = new TabFragment_4();
				transaction.add(R.id.content, tabFragment_4);
			} else {
				transaction.show(tabFragment_4);
			}
			break;
		default:
			break;
		}
		// A single commit applies the hides, the add or show, and the animations together.
		transaction.commit();//提交修改
	}
	//判断上下按钮调用的动画区分
	private void setAnimations(FragmentTransaction transaction,int index)
	{
		// Example: moving from 1 to 3 uses the push animations, moving from 3 to 0 uses the back
		// animations, and tapping the current tab again sets no custom animation.
		if(tab_status < index || tab_status == -1)
		{
			transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
		}else if(tab_status>index){
			transaction.setCustomAnimations(R.anim.back_left_in, R.anim.back_right_out);
		}
		tab_status = index;
	}
	//隐藏所有Fragment
	private void hideFragments(FragmentTransaction transaction) {
		if (tabFragment_1 != null) {
			transaction.hide(tabFragment_1);
		}
		if (tabFragment_2 != null) {
			transaction.hide(tabFragment_2);
		}
		if (tabFragment_3 != null) {
			transaction.hide(tabFragment_3);
		}
		if (tabFragment_4 != null) {
			transaction.hide(tabFragment_4);
		}
	}
	@Override
	public void onClick(View v) {
		// Only the four tab container views register this listener, so these are the only ids that
		// arrive here.
		switch (v.getId()) {
		case R.id.tab_home:
			setTabSelection(0);
			break;
		case R.id.tab_upgrade:
			setTabSelection(1);
			break;
		case R.id.tab_friends:
			setTabSelection(2);
			break;
		case R.id.tab_mine:
			setTabSelection(3);
			break;
		default:
			break;
		}
	}
	//初始化菜单按钮
	private void findViewById()
	{
		tab_view_1 = findViewById(R.id.tab_home);
		tab_view_2 = findViewById(R.id.tab_upgrade);
		tab_view_3 = findViewById(R.id.tab_friends);
		tab_view_4 = findViewById(R.id.tab_mine);
		tab_icon_1 = (ImageView) findViewById(R.id.tab_home_icon);
		tab_icon_2 = (ImageView) findViewById(R.id.tab_upgrade_icon);
		tab_icon_3 = (ImageView) findViewById(R.id.tab_friends_icon);
		tab_icon_4 = (ImageView) findViewById(R.id.tab_mine_icon);
		tab_text_1 = (TextView) findViewById(R.id.tab_home_text);
		tab_text_2 = (TextView) findViewById(R.id.tab_upgrade_text);
		tab_text_3 = (TextView) findViewById(R.id.tab_friends_text);
		tab_text_4 = (TextView) findViewById(R.id.tab_mine_text);
		tab_text_1.setTextColor(Color.WHITE);
		tab_text_2.setTextColor(Color.WHITE);
		tab_text_3.setTextColor(Color.WHITE);
		tab_text_4.setTextColor(Color.WHITE);
		tab_view_1.setOnClickListener(this);
		tab_view_2.setOnClickListener(this);
		tab_view_3.setOnClickListener(this);
		tab_view_4.setOnClickListener(this);
	}
	//清除当前选中背景
	private void clearBackground(){
		// Resource 0 removes the background, so only the tab highlighted afterwards stands out.
		tab_view_1.setBackgroundResource(0);
		tab_view_2.setBackgroundResource(0);
		tab_view_3.setBackgroundResource(0);
		tab_view_4.setBackgroundResource(0);
	}
}
