/*
 * Shows the user's referral record. It requests level-1 referral data for the stored phone number,
 * builds a MyPersonInfo from the response and hands it to RecommendUtil for display. If there is
 * no phone number, the screen closes before any request is made.
 */
package com.brinofen.rentarix.consult.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.MenuItem;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.cb.HttpResponse2;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.recommend.MyPersonInfo;
import com.brinofen.rentarix.consult.util.recommend.PersonInfo;
import com.brinofen.rentarix.consult.util.recommend.RecommendUtil;
import com.brinofen.rentarix.consult.util.recommend.entity.Direct;
import com.brinofen.rentarix.consult.util.recommend.entity.DirectPerson;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends AbstractActivity {

    @Override
    protected int getLayoutID() {
        return R.layout.recommend1;
    }

    @Override
    protected void bindView() {
        setActionbar(R.string.recommend_record, true, false);
        String phoneNum = Global.getPhoneNum();
        if (TextUtils.isEmpty(phoneNum)) {
            finish();
            return;
        }
        final Dialog dialog = CustomProgressDialog.createDialog(this, false);
        dialog.show();
        // The result is rendered even when isOk is false, so a failed request still shows a page,
        // filled from an empty Direct when com is null.
        HttpsConnect.getInstance().reqGetRecommend(1, phoneNum, new HttpResponse2<Direct>() {

            @Override
            public void onResponse(boolean isOk, String result, Direct com) {
                dialog.dismiss();
                if (!isOk) {
                    ToastUtil.showMessage(R.string.consult_request_net_error1);
                }
                setData(com);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes the screen, and the event is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns the direct count, indirect count and total money into strings, and maps each
     * first-level person to a MyPersonInfo with name, money and phone; second-level people appear
     * only as a count.
     */
    private void setData(Direct data) {
        if (data == null) {
            data = new Direct();
        }
        final MyPersonInfo datas = new MyPersonInfo();
        datas.setDirectPersonNum("" + data.getFirstLvlCounts());
        datas.setIndirectPersonNum("" + data.getSecondLvlCounts());
        datas.setMoney("" + data.getTotalMoney());
        // 设置自己的名字
        String myName = Global.consultUserInfo().getName();
        // The name is set only when it is non-empty; otherwise MyPersonInfo keeps its default.
        if (!TextUtils.isEmpty(myName)) {
            datas.setName(myName);
        }
        List<PersonInfo> tmp = new ArrayList<PersonInfo>();
        MyPersonInfo person = null;
        for (DirectPerson p : data.getFirstLvlList()) {
            person = new MyPersonInfo();
            person.setName(p.getFirstLvlName());
            person.setMoney(p.getFirstMoney());
            person.setPhoneNum(p.getFirstLvlPhone());
            tmp.add(person);
        }
        datas.setDirectly(tmp);

        // Builds the view through RecommendUtil on the UI thread, whichever thread delivered the
        // response.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecommendUtil ru = new RecommendUtil(RecommendActivity.this);
                ru.setDatas(datas);
            }
        });


    }
}
