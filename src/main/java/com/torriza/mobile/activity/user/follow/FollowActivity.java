/*
 * Shows two tabs, people and location, and a radio group that picks which one is visible, looking
 * each tab up by its tag. Each tab is its own activity, started with the userAccount extra copied
 * from this activity's launching intent. onCreate registers the activity with ActivityManagerUtils
 * and then sets up views, tabs and listeners, in that order. The overridden finish takes it out of
 * that registry again. The home button clears every registered activity before opening
 * HomeActivity; the back button only finishes this one.
 */
package com.torriza.mobile.activity.user.follow;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.user.tab.TabFollowLocation;
import com.torriza.mobile.activity.user.tab.TabFollowPeople;

public class FollowActivity extends TabActivity{
	private TabHost mTabHost;
	private RadioGroup radio_group;
	private Button back_btn;
	private ImageButton homeBtn; 
	private String userAccount;
	public static final String TAB_PEOPLE="people";
	public static final String TAB_LOCATION="location";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtils.add(this);
		setContentView(R.layout.follow_layout);
		// Must be read before initTabHost, because both tab intents copy it; if the extra is
		// absent, the tabs receive null.
		userAccount = getIntent().getStringExtra("userAccount");
		initView();
		initTabHost();
		addListener();
	}
	
	private void initView(){
		homeBtn=(ImageButton)findViewById(R.id.home_btn);
		back_btn=(Button)findViewById(R.id.follow_back_btn);
	}
	
	private void initTabHost(){
		mTabHost= getTabHost();
		mTabHost.addTab(mTabHost.newTabSpec(TAB_PEOPLE)
				.setIndicator(TAB_PEOPLE)
				.setContent(new Intent(this,TabFollowPeople.class).putExtra("userAccount",userAccount)));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_LOCATION)
				.setIndicator(TAB_LOCATION)
				.setContent(new Intent(this,TabFollowLocation.class).putExtra("userAccount",userAccount)));
		radio_group = (RadioGroup) this.findViewById(R.id.follow_radio);
		// Shows the people tab first to match the radio button checked next; that check happens
		// before the listener is attached, so it does not trigger a tab switch.
		mTabHost.setCurrentTab(0);
		((RadioButton) findViewById(R.id.radio_people)).setChecked(true);
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {				
				// A checked id other than these two leaves the current tab as it is.
				switch (checkedId) {
				case R.id.radio_people:
					mTabHost.setCurrentTabByTag(TAB_PEOPLE);
					break;
				case R.id.radio_location:
					mTabHost.setCurrentTabByTag(TAB_LOCATION);
					break;
				}			
			}
		});
	}
	
	private void addListener(){
		homeBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ActivityManagerUtils.removeAll();
				Intent i = new Intent(FollowActivity.this,HomeActivity.class);
				startActivity(i);				
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		// Unregisters before the real finish, so the back button and any other path through finish
		// leave the registry consistent.
		ActivityManagerUtils.removeSelf();
		super.finish();
	}
}
