/*
 * An Android screen that collects the bank, province, city and branch of a transfer account, then
 * hands the card data on to the Repayment screen. Bank and branch come back from other activities
 * through onActivityResult, keyed by request code. Province and city are picked in list dialogs
 * built from a bundled JSON resource, which is parsed once when the screen is created. Four
 * boolean flags record which choices are current, and picking an earlier item clears the later
 * ones. changgeState then redraws the placeholders and the next button from those flags; both the
 * branch picker and the next step are gated by isParamsOK.
 */
package com.pridalia.imobpay.convenience;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.adapter.CityInfoAdapter;
import com.pridalia.imobpay.adapter.ProvinceInfoAdapter;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.CityInfo;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.ProvinceInfo;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.usercenter.SelectBank;
import com.pridalia.imobpay.usercenter.SelectSubBranch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferBankInfoAdd extends BaseActivity implements View.OnClickListener{
    TextView               tv_bank, tv_province, tv_city, tv_branch;
    ImageView iv_next1, iv_next2,iv_next3;
    Button               bt_next;
    /**
     * Selection flags, one per field; isok caches whether all four are set and drives the next
     * button's colour.
     */
    boolean               isBankselected       = false;
    boolean               isProvinceSelected   = false;
    boolean               isCitySelected       = false;
    boolean               isBranchSelected     = false;
    boolean               isok                 = false;
    Intent intent =null;
    Param                         pridaliaUsertype, pridaliaBankId, pridaliaAccountNo, pridaliaBindType;
    BankCardInfo bankCardInfo;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    final int BANK_SELECTED =1;
    final int SUBBRANCH_SELECTED = 4;
    /**
     * Provinces parsed from the raw JSON, each holding its own city list; dialogs and click
     * handlers index straight into it.
     */
    private ArrayList<ProvinceInfo> allcitys = new ArrayList<ProvinceInfo>();
    /**
     * Index into allcitys of the last chosen province; the city dialog and city clicks read this
     * province's list.
     */
    private int pPosition;
    String bankname;
    /**
     * Ids stay empty until chosen; isParamsOK treats a non-empty province or city id as an
     * alternative to its flag.
     */
    private String bankId="",  bankProvinceId ="" , bankCityId ="";
    // 1 shows the province list, 2 shows the city list
    int dialogType = 0;
    final int SHOW_PROVINCE = 1;
    final int SHOW_CITY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convenience_transfer_bankinfo_add);
        // This card object is forwarded to the bank picker, and later gets the province and city
        // ids before the branch picker opens.
        bankCardInfo = (BankCardInfo) getIntent().getExtras().get("bankCardInfo");
        initView();
        bindData();
    }

    public void initView() {
        setTitleLeftImage();
        setTitleName(getResources().getString(R.string.transfer_account_add));
        tv_province = (TextView) findViewById(R.id.tv_province);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_branch = (TextView) findViewById(R.id.tv_branch);

        iv_next1 = (ImageView) findViewById(R.id.iv_next1);
        iv_next2 = (ImageView) findViewById(R.id.iv_next2);
        iv_next3 = (ImageView) findViewById(R.id.iv_next3);
        bt_next = (Button) findViewById(R.id.bt_next);
    }

    public void bindData(){
        tv_bank.setOnClickListener(this);
        tv_province.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_branch.setOnClickListener(this);

        iv_next1.setOnClickListener(this);
        iv_next2.setOnClickListener(this);
        iv_next3.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        pPosition = 0;
        // Parsing runs synchronously here, so allcitys is filled before any dialog can index it.
        initListData();
    }


    public void changgeState(){
        // Placeholders are written only for fields that are not selected, so labels for chosen
        // items keep their names.
        isok = isBankselected && isProvinceSelected && isCitySelected && isBranchSelected;
        if (!isBankselected){
            tv_bank.setText(getResources().getString(R.string.select_bank));
        }
        if (!isProvinceSelected){
            tv_province.setText(getResources().getString(R.string.select_province_bank));
        }
        if(!isCitySelected){
            tv_city.setText(getResources().getString(R.string.select_bank_city));
        }
        if (!isBranchSelected){
            tv_branch.setText(getResources().getString(R.string.select_the_account_where_the_branch));
        }
        if (isok){
            bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
        } else{
            bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
        }
    }

    /**
     * Lines are concatenated without separators, which is harmless for JSON. On a read error the
     * stack trace is printed and whatever was read so far is returned, possibly an empty string.
     */
    public String getRawCitys() {
        InputStream in = getResources().openRawResource(R.raw.cities);
        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(isr);
        String body = null;
        StringBuffer sb = new StringBuffer();
        try {
            while ((body = br.readLine()) != null) {
                sb.append(body);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            br.close();
            isr.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Expects an object whose resultBean array holds provinces with provinceCode, provinceName and
     * a citys array of cityCode/cityName. On a JSON error, provinces added before the failure stay
     * in allcitys; for example, if the third province lacks citys, only the first two are kept.
     */
    public void initListData() {
        String jsonString = getRawCitys().toString();
        try {
            JSONObject jsonobj = new JSONObject(jsonString);
            JSONArray citysArray = jsonobj.getJSONArray("resultBean");
            for (int i = 0; i < citysArray.length(); i++) {
                ProvinceInfo provinceinfo = new ProvinceInfo();
                JSONObject province = citysArray.getJSONObject(i);
                JSONArray citys = province.getJSONArray("citys");
                ArrayList<CityInfo> cityslist = new ArrayList<CityInfo>();
                for (int j = 0; j < citys.length(); j++) {
                    JSONObject cityjson = citys.getJSONObject(j);
                    CityInfo city = new CityInfo(cityjson.getString("cityCode"), cityjson.getString("cityName"));
                    cityslist.add(city);
                }
                provinceinfo.setProvinceCode(province.getString("provinceCode"));
                provinceinfo.setProvinceName(province.getString("provinceName"));
                provinceinfo.setCityslist(cityslist);
                allcitys.add(provinceinfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One method serves both lists, and dialogType chooses which adapter and title are used. The
     * click handler reads dialogType again, so it must not change while a dialog is showing,
     * except for the deliberate switch to city mode below.
     */
    public void createDialog(){
        ListView                lv       = new ListView(this);
        lv.setBackgroundColor(getResources().getColor(R.color.white));
        final Dialog                   dialog   = new Dialog(this);
        if (dialogType ==1){
            dialog.setTitle(getResources().getString(R.string.please_select_a_provinces));
            ProvinceInfoAdapter pAdapter = new ProvinceInfoAdapter(this, allcitys);
            lv.setAdapter(pAdapter);
        } else if (dialogType ==2){
            dialog.setTitle(getResources().getString(R.string.please_select_a_city));
            // pPosition must point at a valid province here; it starts at 0 and is updated only by
            // a province click.
            CityInfoAdapter cAdapter = new CityInfoAdapter(this, allcitys.get(pPosition).getCityslist());
            lv.setAdapter(cAdapter);

        }
        // With cancelling off, Back cannot close the list, so the user has to pick a row.
        dialog.setCancelable(false);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialogType ==1){
                    // Tapping row 3 sets pPosition to 3, and the city dialog opened below then
                    // lists allcitys.get(3)'s cities.
                    pPosition = position;
                    bankProvinceId = allcitys.get(pPosition).getProvinceCode();
                    tv_province.setText(allcitys.get(pPosition).getProvinceName());
                    if (allcitys.get(pPosition).getCityslist().size() < 1) {
                        tv_city.setText("");
                    } else {
                        // The first city is shown as a preview, but bankCityId is cleared again a
                        // few lines down and isCitySelected is set false. changgeState at the end
                        // then puts the placeholder back, so the user must still choose a city
                        // explicitly.
                        tv_city.setText(allcitys.get(pPosition).getCityslist().get(0).getCityName());
                        bankCityId = allcitys.get(pPosition).getCityslist().get(0).getCityCode();
                    }
                    dialog.dismiss();
                    // Switching to city mode before calling createDialog chains straight into the
                    // city list for the province just picked. The city and branch flags are
                    // cleared so an earlier city from another province no longer counts.
                    dialogType =2;
                    isProvinceSelected = true;
                    isCitySelected = false;
                    isBranchSelected = false;
                    bankCityId ="";
                    createDialog();
                } else if (dialogType == 2) {
                    // position indexes the same city list the adapter was built from, that of
                    // province pPosition.
                    bankCityId = allcitys.get(pPosition).getCityslist().get(position).getCityCode();
                    tv_city.setText(allcitys.get(pPosition).getCityslist().get(position).getCityName());
                    isCitySelected = true;
                    isBranchSelected = false;
                }
                dialog.dismiss();
                // Refreshes placeholders and the button after either kind of pick.
                changgeState();
            }
        });

        dialog.setContentView(lv);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the dialog clears the choices that depend on it: in province mode the
                // city, city id and branch, in city mode only the branch.
                if (dialogType == 1){
                    isCitySelected = false;
                    isBranchSelected = false;
                    bankCityId ="";
                } else if (dialogType ==2){
                    isBranchSelected = false;
                }
            }
        });
        dialog.show();
    }

    /**
     * Checks bank, then province, then city, and toasts about the first one missing. Province and
     * city pass on either the flag or a non-empty id. For example, with a bank and province chosen
     * but no city flag and an empty bankCityId, it toasts the city prompt and returns false. The
     * local isok shadows the field and leaves it unchanged.
     */
    public boolean isParamsOK(){
        boolean isok = false;
        if(isBankselected && bankId.length() !=0){
            if(isProvinceSelected || (bankProvinceId.length() !=0)){
                if (isCitySelected || (bankCityId.length() !=0)){
                    isok = true;
                } else {
                    LOG.showToast(this ,getResources().getString(R.string.please_select_bank_city));
                }
            } else{
                LOG.showToast(this ,getResources().getString(R.string.please_select_province_bank));
            }
        } else{
            LOG.showToast(this, getResources().getString(R.string.please_select_head_bank));
        }
        return isok;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so earlier choices stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case BANK_SELECTED:
                    // A new bank invalidates everything below it, so province, city, branch and
                    // their ids are all reset.
                    bankCardInfo =null;
                    bankCardInfo = (BankCardInfo) data.getExtras().get("bankCardInfo");
                    bankId = bankCardInfo.getBankId();
                    bankname = bankCardInfo.getBankName();
                    tv_bank.setText(bankCardInfo.getBankName());
                    isBankselected = true;
                    isProvinceSelected = false;
                    isCitySelected = false;
                    isBranchSelected = false;
                    bankProvinceId ="";
                    bankCityId ="";
                    changgeState();
                    break;
                case SUBBRANCH_SELECTED:
                    isBranchSelected = true;
                    bankCardInfo =null;
                    // The card returned by the branch picker replaces the current one, and this is
                    // what bt_next passes on to Repayment.
                    bankCardInfo = (BankCardInfo) data.getExtras().get("bankCardInfo");
                    tv_branch.setText(bankCardInfo.getBranchBankName());
                    changgeState();
                    break;
            }
        }
    }


    /**
     * Same button logic as changgeState, but leaves the field labels alone.
     */
    public void changgeButtonstate(){
        isok = isBankselected &&isProvinceSelected &&isCitySelected &&isBranchSelected;
        if (isok){
            bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
        } else {
            bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
        }

    }

    @Override
    public void onClick(View v) {
        // Each arrow image shares its handler with the label beside it.
        switch (v.getId()){
            case R.id.iv_next1:
            case R.id.tv_bank:
                intent = new Intent(this , SelectBank.class);
                intent.putExtra("bankCardInfo",bankCardInfo);
                // fromtype 2 is sent to both the bank and the branch pickers.
                intent.putExtra("fromtype" ,2);
                startActivityForResult(intent, BANK_SELECTED);
                break;
            case R.id.iv_next2:
            case R.id.tv_province:
                dialogType =1;
                createDialog();
                break;
            case R.id.iv_next3:
            case R.id.tv_city:
                // The city list needs a province, because the dialog reads the cities of
                // allcitys.get(pPosition).
                if (isProvinceSelected){
                    dialogType =2;
                    createDialog();
                } else{
                    LOG.showToast(this, getResources().getString(R.string.please_select_province_bank));
                }
                break;
            case R.id.tv_branch:
                if (isParamsOK()){
                    intent = new Intent(this , SelectSubBranch.class);
                    // The chosen province and city ids are copied into the card so the branch
                    // picker receives them inside the bankCardInfo extra.
                    bankCardInfo.setBankProvinceId(bankProvinceId);
                    bankCardInfo.setBankCityId(bankCityId);
                    intent.putExtra("bankCardInfo",bankCardInfo);
                    intent.putExtra("fromtype" , 2);
                    startActivityForResult(intent, SUBBRANCH_SELECTED);
                }
                break;
            case R.id.bt_next:
                if (isParamsOK()){
                    // isParamsOK does not check the branch, so it is required separately here.
                    if (isBranchSelected){
                        intent =new Intent(this , Repayment.class);
                        intent.putExtra("bankCardInfo", bankCardInfo);
                        OrderInfo orderinfo =Order.KUAI_SU_ZHUAN_ZHANG;
                        intent.putExtra("orderinfo", orderinfo);
                        // onActivityResult has no case for 8888, so the result of this request
                        // falls through the switch with no action.
                        startActivityForResult(intent, 8888);
                    } else {
                        LOG.showToast(this, getResources().getString(R.string.select_the_account_where_the_branch));
                    }


                }
                break;
        }
    }
}
