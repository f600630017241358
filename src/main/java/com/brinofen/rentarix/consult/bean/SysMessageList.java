/*
 * Holds a system-notification response: an update time, a result code, an exception text, a list
 * of VIP notices and a list of helper notices. Every field stays null until its setter runs, so
 * readers should expect null lists.
 */
package com.brinofen.rentarix.consult.bean;

import java.util.List;

public class SysMessageList {
    private String updateTime;
    private String code;
    private String exception;
    private List<VipNotices> vipNotices;
    private List<HelpersNotice> helpersNotices;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getException() {
        return exception;
    }

    public void setVipNotices(List<VipNotices> vipNotices) {
        this.vipNotices = vipNotices;
    }

    public List<VipNotices> getVipNotices() {
        return vipNotices;
    }

    /**
     * The accessors use the singular HelpersNotice, while the field is helpersNotices; both refer
     * to the same list.
     */
    public void setHelpersNotice(List<HelpersNotice> helpersNotice) {
        this.helpersNotices = helpersNotice;
    }

    public List<HelpersNotice> getHelpersNotice() {
        return helpersNotices;
    }
}
