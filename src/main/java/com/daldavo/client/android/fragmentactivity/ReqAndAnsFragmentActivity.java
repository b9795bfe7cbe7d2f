/*
 * Shows two pages in a ViewPager kept in step with a two-button RadioGroup: checking a button
 * moves the pager, and swiping checks the matching button. Each page comes from fragment1's
 * newInstance, given the page index. findView must run before setListener, because the listeners
 * are attached to the views it looks up.
 */
package com.daldavo.client.android.fragmentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.fragment.ReqAndAnsFragment;

public class ReqAndAnsFragmentActivity extends BaseFragmentActivity{  
    private ReqAndAnsFragment fragment1;      

    private View mNavBackBtn;
	private RadioGroup my_indent_rg;
    private RadioButton my_indent_rb1;
    private RadioButton my_indent_rb2;
    private ViewPager my_indent_vp; 
    boolean ischeck=false;
	

    @Override  
    protected void onCreate(Bundle savedInstanceState) {      
          
        super.onCreate(savedInstanceState);      
      
        setContentView(R.layout.my_reqandans_page);
		
        findView();
        setListener();

    }

    private void findView() {  		
		mNavBackBtn = findViewById(R.id.sjb_left_corner);
    	my_indent_rg = (RadioGroup) this.findViewById(R.id.my_indent_rg);
        my_indent_rb1 = (RadioButton) this.findViewById(R.id.my_indent_rb1);
        my_indent_rb2 = (RadioButton) this.findViewById(R.id.my_indent_rb2);
        my_indent_vp = (ViewPager) this.findViewById(R.id.my_indent_vp);
        // fragment1 must be set before the pager's first layout calls getItem. Before that first
        // layout, setAdapter only requests a layout and creates no pages, so the assignment on the
        // next line is still in time.
        my_indent_vp.setAdapter(new BabyCategoryVPAdapter(this.getSupportFragmentManager()));
        fragment1 = new ReqAndAnsFragment();            
    }  

    private void setListener() {  
		
		mNavBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // Button checks drive the pager here, and page changes below drive the buttons. The two do
        // not loop, because selecting the page already shown and checking the button already
        // checked raise no further events.
        my_indent_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
            public void onCheckedChanged(RadioGroup group, int checkedId) {  
            	if (checkedId == my_indent_rb1.getId()) {
        			my_indent_vp.setCurrentItem(0);
        		}else if (checkedId == my_indent_rb2.getId()) {  
        			my_indent_vp.setCurrentItem(1);
        		}  
            }  
        });  
        my_indent_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
            public void onPageSelected(int page) {  
                switch (page) {  
                case 0:  
                	my_indent_rg.check(R.id.my_indent_rb1);  
                    break;  
                // Any page other than 0 checks the second button, which covers page 1 of the two.
                default:  
                	 my_indent_rg.check(R.id.my_indent_rb2);
                	 break;
                }  
            }  
            public void onPageScrolled(int arg0, float arg1, int arg2) {  
                  
            }  
            public void onPageScrollStateChanged(int arg0) {  
                  
            }  
        });  
    }
    
    @Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		super.onActivityResult(requestCode, resultCode, data);
 	}
      
    private class BabyCategoryVPAdapter extends FragmentPagerAdapter {  
          
        public BabyCategoryVPAdapter(FragmentManager fm) {      
            super(fm);      
        }      
        @Override      
        public int getCount() {      
            // Two pages, matching the two radio buttons.
            return 2;  
        }      
        @Override      
        public Fragment getItem(int position) {      
        	return fragment1.newInstance(position);
        }         
    } 
    
}
