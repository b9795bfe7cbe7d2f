/*
 * Shows the user's shipping addresses from the shop server and lets the user add, edit, delete or
 * pick a default one, then hands the chosen address back to the caller. onCreate binds an adapter
 * to the shared checkShipAddressList and starts addressAllTask, which fetches the addresses as
 * JSON and checks the one matching defaultAddressId. Add and edit screens report back through
 * onActivityResult, which changes the same list through the adapter. Checking a row's box posts a
 * set-default request through defaultAddressTask, which returns selectedAddress and finishes on
 * success. A long press confirms and runs removeAddressTask to delete a row.
 */
package com.daldavo.client.android.activity.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.dialog.LoadingProcessDialog1;
import com.daldavo.client.android.entity.order.ShipAddresses;
import com.daldavo.client.android.entity.order.ShipAddressesList;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理地址
 */
public class AddressManageActivity extends BaseActivity {

    /**
     * Application object, cast from getApplication(), whose user object supplies the access token.
     */
    private BaseApplication myApplication;
    /**
     * Access token appended as a query parameter to each server URL built in this class.
     */
    private String token;
    /**
     * Shown in onCreate and dismissed when the initial load completes, whether or not it
     * succeeded.
     */
    private LoadingProcessDialog1 loading = null;
    /**
     * Extra key under which a Ship_address is returned to the caller, both from the back button
     * and after a successful set-default request.
     */
    public static final String EXTRA_ADDRESS_SET = "ADDRESS";

    /**
     * Request codes that tell add results from edit results in onActivityResult.
     */
    static final int ADD_REQUEST_CODE = 1;
    static final int EDIT_REQUEST_CODE = 2;

    private AddressListViewAdapter adapter;
    /**
     * Address whose checkbox was last checked; defaultAddressTask returns it once the server
     * accepts the change.
     */
    public ShipAddresses.Ship_address selectedAddress = null;
    /**
     * Position, kept as a string, of the row whose edit button was tapped last; onActivityResult
     * removes this position before appending the edited address.
     */
    public String updateindex = null;
    /**
     * Same list object the adapter reads, so addAll here and add or remove through the adapter
     * change the same rows.
     */
    public ArrayList<ShipAddresses.Ship_address> checkShipAddressList;
    /**
     * ID of the address to show as checked, or null for none; updated from intents and when a
     * set-default request is sent.
     */
    public String defaultAddressId = null;

    /**
     * 传入默认地址ID
     */
    public static final String EXTRA_DEFAULT_ADDRESSID = "DEFAULTADDRESSID";

    @ViewInject(R.id.sjb_left_corner) 
    private View mNavBackBtn;
    @ViewInject(R.id.common_xlistview)
    private ListView commonXlistview;

    @ViewInject(R.id.head_right_add_btn)
    private Button headRightAddBtn;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.address_manage);
        // Injection must follow setContentView so the annotated views resolve against the inflated
        // layout.
        ViewUtils.inject(this);

        try {


            // When the extra is absent, equals on null throws and the catch logs it; a missing or
            // empty ID leaves defaultAddressId null, so no row is pre-checked.
            defaultAddressId = getIntent().getStringExtra(EXTRA_DEFAULT_ADDRESSID);
            if (defaultAddressId.equals(""))
                defaultAddressId = null;
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }


        myApplication = (BaseApplication) getApplication();
        token = myApplication.myDaldaVo.getAccessToken();

        loading = new LoadingProcessDialog1(this);
        loading.show();

        // Footer is added before setAdapter, which older ListView versions require.
        commonXlistview.addFooterView(getLayoutInflater().inflate(R.layout.list_footer_address, null));

        this.checkShipAddressList = new ArrayList<ShipAddresses.Ship_address>();
        adapter = new AddressListViewAdapter(this.checkShipAddressList);
        commonXlistview.setAdapter(adapter);

        //功能:加载地址
        {
                try {
                    // The task name is the current time in milliseconds; the fetch runs on the
                    // executor's concurrent pool and the result arrives in onPostExecute on the UI
                    // thread.
                    AsyncTaskExecutor.executeConcurrently(new addressAllTask(String.valueOf(System.currentTimeMillis())));
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }

        }

    }
    
	/**
	 * With exactly one address listed, that address is returned even if never chosen; otherwise
	 * the screen closes without setting a result here.
	 */
	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {    
        if (checkShipAddressList.size() == 1) {
            AddressManageActivity.this.setResult(RESULT_OK, new Intent().putExtra(EXTRA_ADDRESS_SET, checkShipAddressList.get(0)));
            AddressManageActivity.this.finish();
        } else {
            AddressManageActivity.this.finish();
        } 
		
		this.finish();
		
	}
    
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Unlike onCreate, null is checked first; the ID is only stored, and rows already loaded
        // keep their flagSelect values.
        defaultAddressId = intent.getStringExtra(EXTRA_DEFAULT_ADDRESSID);
        if (defaultAddressId != null && defaultAddressId.equals(""))
            defaultAddressId = null;
    }

    //功能:添加地址
    @OnClick(R.id.head_right_add_btn)
    public void headRightAddBtnClick(View v) {
        // The returned address is handled under ADD_REQUEST_CODE in onActivityResult.
        startActivityForResult(new Intent(this, AddressAddActivity.class), ADD_REQUEST_CODE);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == ADD_REQUEST_CODE && resultCode == RESULT_OK) //添加地址回调
        {
            try {
                // The add screen returns the new address under "RESULT_ADDRESS"; it is appended
                // unchecked, and any exception such as a missing extra is logged and leaves the
                // list unchanged.
                ShipAddresses.Ship_address sds = (ShipAddresses.Ship_address) data.getParcelableExtra("RESULT_ADDRESS");
                sds.flagSelect = false;
                adapter.addItem(sds);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        } else if (requestCode == EDIT_REQUEST_CODE && resultCode == RESULT_OK) //编辑地址回调
        {
            try {
                ShipAddresses.Ship_address sds = (ShipAddresses.Ship_address) data.getParcelableExtra("RESULT_ADDRESS");
                // Edit removes the stored position and appends the result, so the row moves to the
                // end: editing position 1 of [A, B, C] gives [A, C, B']. Skipped when no edit
                // position was recorded.
                if (StringUtils.isNotEmpty(updateindex)) {
                    adapter.remove(Integer.parseInt(updateindex));
                    sds.flagSelect = false;
                    adapter.addItem(sds);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //地址ListView
    class AddressListViewAdapter extends ArrayAdapter<ShipAddresses.Ship_address> {

        /**
         * The super constructor gets no list, so getCount and getItem read this list instead of
         * ArrayAdapter's own storage.
         */
        private ArrayList<ShipAddresses.Ship_address> items;
        /**
         * Checkboxes of every row view created so far; the contains check in getView keeps each
         * box once, and noneCheck clears them all.
         */
        private ArrayList<CheckBox> checkBoxList = new ArrayList<CheckBox>();

        public AddressListViewAdapter(ArrayList<ShipAddresses.Ship_address> items) {
            super(AddressManageActivity.this, R.layout.address_manage_listitem);
            this.items = items;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ShipAddresses.Ship_address getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the ID, so IDs shift when rows are removed or an edited row moves to
            // the end.
            return position;
        }

        /**
         * Unchecking fires each box's change listener, which also clears flagSelect on the row the
         * box is tagged with.
         */
        public void noneCheck() {
            for (int i = 0; i < checkBoxList.size(); i++)
                checkBoxList.get(i).setChecked(false);
        }

        /**
         * Clears the model flag on every item without touching any checkbox.
         */
        public void setCheck() {
            for (int i = 0; i < items.size(); i++)
                items.get(i).flagSelect = false;
        }

        @SuppressLint({"InflateParams", "ViewTag"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ListViewHolder holder;
            // Only new row views are inflated and injected; recycled views bring their holder back
            // from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.address_manage_listitem, null);
                holder = new ListViewHolder();
                ViewUtils.inject(holder, convertView);

                convertView.setTag(holder);
                convertView.setTag(R.id.defaultaddress_check_box, holder.defaultAddressCheckBox);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            // Re-tagged on every bind so the change listener maps the box to its current row, not
            // the row the view was first created for.
            holder.defaultAddressCheckBox.setTag(position);

            final ShipAddresses.Ship_address sas = items.get(position);
            holder.addressNameText.setText(sas.name);
            holder.addressText.setText(sas.area + "  " + sas.address);
            holder.addressPhoneText.setText(sas.phone);

            //动作:编辑
            holder.addressEditImgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Uses the position captured at bind time, so the edit targets the row as
                        // it was when last drawn.
                        updateindex = String.valueOf(position);
                        AddressManageActivity.this.startActivityForResult(new Intent(AddressManageActivity.this, AddressEditActivity.class).putExtra("ADDRESS", sas), EDIT_REQUEST_CODE);
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                }
            });

            // The label follows the state left from this view's previous binding; the setChecked
            // at the end of getView corrects it through the change listener when flagSelect
            // differs.
            if (holder.defaultAddressCheckBox.isChecked()) {
                holder.defaultaddressCheckBoxText.setText(getString(R.string.address_default));
            } else {
                holder.defaultaddressCheckBoxText.setText(getString(R.string.address));
            }

            final TextView dCheckBoxText = holder.defaultaddressCheckBoxText;

            //动作:设为默认地址
            holder.defaultAddressCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The box has already toggled itself when this runs. On check, all boxes are
                    // cleared and this one is re-checked, since noneCheck also unchecked it; on
                    // uncheck, every box ends unchecked and no request is sent.
                    if (((CheckBox) v).isChecked() == true) {
                        noneCheck();
                        ((CheckBox) v).setChecked(true);
                        if (SjbConstants.IS_ONLINE) {
                            try {
                                selectedAddress = items.get(position);
                                // The full set_default URL is the task's only parameter, and the
                                // POST runs in the background.
                                AsyncTaskExecutor.executeConcurrently(new defaultAddressTask(String.valueOf(System.currentTimeMillis())), "http://shop.example:8080"
                                        + "/ship_addresses/" + sas.id + "/set_default?token=" + token);
                                // Set as soon as the request starts, before the server has
                                // answered.
                                defaultAddressId = selectedAddress.id;
                            } catch (Exception e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                        } else {
                            showLongToast("网络已断开,请检查网络连接");
                        }
                    } else {
                        noneCheck();
                        ((CheckBox) v).setChecked(false);
                    }
                }
            });

            holder.defaultAddressCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The size check skips the model update when the tagged position is past the
                    // end of the list, for example after removals.
                    int getPosition = (Integer) buttonView.getTag();
                    if (getPosition < items.size())
                        items.get(getPosition).flagSelect = isChecked;

                    if (isChecked) {
                        dCheckBoxText.setText(getString(R.string.address_default));
                    } else {
                        dCheckBoxText.setText(getString(R.string.address));
                    }
                }
            });

            //长按删除地址
            holder.sjbDailyattLay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Confirmation dialog whose positive button sends a DELETE for this row's
                    // address.
                    CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(AddressManageActivity.this);
                    builer.setTitle("删除地址");
                    builer.setMessage("确定要删除地址?");

                    builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (SjbConstants.IS_ONLINE) {
                                try {
                                    final String removeUrl = "http://shop.example:8080"
                                            + "/ship_addresses/"
                                            + sas.id
                                            + ".json?token="
                                            + token;
                                    removeAddressTask removeTask = new removeAddressTask(String.valueOf(System.currentTimeMillis()));
                                    // The task holds the address object so it removes that element
                                    // after success rather than a position that may have shifted.
                                    removeTask.address = sas;
                                    AsyncTaskExecutor.executeConcurrently(removeTask, removeUrl);
                                } catch (Exception e) {
                                    LogUtils.e(e.getMessage(), e);
                                }
                            } else {
                                showLongToast("删除失败,请检查网络连接");
                            }
                        }
                    });
                    builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //取消
                        }
                    });
                    CustomThemeDialog dialog = builer.create();
                    dialog.show();
                    // Returning false marks the long press as not consumed.
                    return false;
                }
            });

            if (!checkBoxList.contains(holder.defaultAddressCheckBox)) {
                checkBoxList.add(holder.defaultAddressCheckBox);
            }

            // Applied last so the model flag decides the box state; a change here fires the
            // listener set above and updates the label.
            holder.defaultAddressCheckBox.setChecked(items.get(position).flagSelect);

            return convertView;
        }

        /**
         * Fields are filled by ViewUtils.inject from the row layout in getView.
         */
        private final class ListViewHolder {

            @ViewInject(R.id.sjb_dailyatt_lay)
            LinearLayout sjbDailyattLay;
            @ViewInject(R.id.address_name_text)
            TextView addressNameText;
            @ViewInject(R.id.address_text)
            TextView addressText;
            @ViewInject(R.id.address_phone_text)
            TextView addressPhoneText;
            @ViewInject(R.id.address_edit_imgbtn)
            ImageButton addressEditImgBtn;
            @ViewInject(R.id.defaultaddress_check_box_text)
            TextView defaultaddressCheckBoxText;
            @ViewInject(R.id.defaultaddress_check_box)
            CheckBox defaultAddressCheckBox;

        }

        public void addItem(ShipAddresses.Ship_address item) {
            items.add(item);
        }

        /**
         * The int overload of ArrayList.remove, removing by index.
         */
        public void remove(int position) {
            items.remove(position);
        }

        /**
         * The Object overload, removing the first element equal to item.
         */
        public void removeItem(Object item) {
            items.remove(item);
        }

        public void addItems(ArrayList<ShipAddresses.Ship_address> items) {
            this.items.addAll(items);
        }
    }

    /**
     * 加载地址
     */
    private class addressAllTask extends AsyncTask<Void, Integer, ArrayList<ShipAddresses.Ship_address>> {
        private String name;

        public addressAllTask(String name) {
            this.name = name;
        }

        @Override
        protected ArrayList<ShipAddresses.Ship_address> doInBackground(Void... params) {
            ShipAddressesList adsList = null;
            try {
                    final String allAddressUrl = "http://shop.example:8080"
                            + "/ship_addresses.json?token="
                            + token;

                    // Parses the GET response into ShipAddressesList with the application's shared
                    // object mapper; any network or parse exception is logged and yields null.
                    adsList = BaseApplication.getObjectMapper().readValue(
                            CNHttpHelper.getHttp(allAddressUrl),
                            ShipAddressesList.class);

            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            // Null tells onPostExecute the load failed; an empty list still counts as success.
            return adsList == null ? null : adsList.ship_addresses;
        }

        @Override
        protected void onPostExecute(ArrayList<ShipAddresses.Ship_address> result) {

            if (loading != null) {
                loading.dismiss();
            }

            try {
                if (result != null) {
                    // Flags are rewritten only when a default ID is known: the matching address is
                    // checked and every other cleared; without an ID the parsed flags stay.
                    if (defaultAddressId != null) {
                        for (int i = 0; i < result.size(); i++) {
                            if (defaultAddressId.equals(result.get(i).id)) {
                                result.get(i).flagSelect = true;
                            } else {
                                result.get(i).flagSelect = false;
                            }
                        }
                    }
                    // Appended, not replaced, so the list keeps any rows added before plus the
                    // fetched ones.
                    checkShipAddressList.addAll(result);
                    adapter.notifyDataSetChanged();
                } else {
                    showLongToast("地址加载失败");
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    /**
     * 设为默认地址
     */
    private class defaultAddressTask extends AsyncTask<String, Integer, String> {
        private String name;

        public defaultAddressTask(String name) {
            this.name = name;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // A failed POST is logged and returns null, which onPostExecute ignores.
                result = CNHttpHelper.post(params[0]);
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    JSONObject js2 = new JSONObject(result);
                    if (js2.has("result")) {
                        String re = js2.getString("result");
                        // Only a "result" of "0" returns the selected address and closes the
                        // screen; any other value, a missing key or a null response leaves the
                        // screen open with no message.
                        if (re.equals("0")) {
                            if (selectedAddress != null) {
                                AddressManageActivity.this.setResult(RESULT_OK, new Intent().putExtra(EXTRA_ADDRESS_SET, selectedAddress));
                                AddressManageActivity.this.finish();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    /**
     * 删除地址
     */
    private class removeAddressTask extends AsyncTask<String, Integer, String> {
        private String name;
        private ShipAddresses.Ship_address address;

        public removeAddressTask(String name) {
            this.name = name;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = CNHttpHelper.deleteHttp(params[0]);
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Starts false so every path that misses success, such as a null response, bad JSON or
            // a nonzero result, shows the failure toast after the try.
            boolean deleted = false;
            try {
                if (result != null) {
                    JSONObject js2 = new JSONObject(result);
                    if (js2.has("result")) {
                        String re = js2.getString("result");
                        if (re.equals("0")) {
                            deleted = true;
                            adapter.removeItem(address);
                            adapter.notifyDataSetChanged();
                            showLongToast("地址删除成功");
                        }
                    }
                }

            } catch (JSONException e) {
                LogUtils.e(e.getMessage(), e);
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (!deleted) {
                showLongToast("删除失败,请稍后重试");
            }
        }
    }

    /**
     * Overrides the base activity's hook with false for this screen.
     */
    @Override
    protected boolean isSlideIn() {

        return false;
    }
}
