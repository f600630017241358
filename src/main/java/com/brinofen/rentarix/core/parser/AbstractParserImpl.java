/*
 * Supplies the shared base for the parsers: each of the three doParser overloads only logs an
 * error and returns null, so a subclass must override the ones it serves. The protected helpers
 * recognize the Request and Response root names without regard to case, report whether a request
 * key may be skipped, and build an empty result model for a request key, which a subclass then
 * fills while parsing.
 */
package com.brinofen.rentarix.core.parser;

import com.brinofen.rentarix.core.Resource;
import com.brinofen.rentarix.model.AuthCode;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.backup.DownloadPacket;
import com.brinofen.rentarix.model.enterprise.EnterpriseAuditStatus;
import com.brinofen.rentarix.model.enterprise.EnterpriseBook;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.utils.LogUtil;

import java.io.InputStream;

public abstract class AbstractParserImpl implements Parser {
    /**
     * 网络请求根节点
     */
    public static final String ROOT_REQUEST  = "Request";
    /**
     * 网络响应根节点
     */
    public static final String ROOT_RESPONSE = "Response";

    /**
     * Fallback for subclasses that do not override it; the caller receives null rather than an
     * exception, so a null result must be handled.
     */
    @Override
    public Document doParser(Resource resource, InputStream inputStream) throws Exception {
        LogUtil.e("[AbstractParserImpl] doParser errors.");
        return null;
    }

    @Override
    public Document doParser(InputStream inputStream) throws Exception {
        LogUtil.e("[AbstractParserImpl] doParser errors.");
        return null;
    }

    @Override
    public Document doParser(String ID, boolean isNetData, InputStream inputStream)
            throws Exception {
        LogUtil.e("[AbstractParserImpl] doParser errors.");
        return null;
    }

    /**
     * 判断指定请求是否能忽略解析
     *
     * @param requestKey 请求标识
     * @return 如果能忽略解析 return true
     */
    protected final boolean isSkipParser(final String requestKey) {
        // Returns false for every key, so callers that consult it parse every response.
        return false;
    }

    /**
     * 判断是否是网络请求的根节点
     *
     * @param rootName 根节点名
     * @return 如果是返回true, 否则返回false
     */
    protected final boolean isRequestRootNode(String rootName) {
        // The comparison ignores case, so "request" or "REQUEST" also counts; a null name gives
        // false.
        return null != rootName && ROOT_REQUEST.equalsIgnoreCase(rootName);
    }

    /**
     * 判断是否是网络响应的根节点
     *
     * @param rootName 根节点名
     * @return 如果是返回true, 否则返回false
     */
    protected final boolean isResponseRootNode(String rootName) {
        return null != rootName && ROOT_RESPONSE.equalsIgnoreCase(rootName);
    }

    /**
     * 根据key获取请求响应Model对象
     * @param requestKey 请求标识
     * @return Document, 未知的key返回null
     */
    protected final Document getModel(String requestKey) {
        // A fresh object is built on each call, so one parse never shares a model with another; a
        // null key, or any key not listed below, leaves the result null.
        Document model = null;
        if (requestKey != null) {
            // Keys in this group get a plain Document; the later branches pick a subclass instead,
            // for example "201032" yields a DownloadPacket, which ContactParserImpl casts to when
            // it parses that key's body.
            if (requestKey.equals("101013") ||
                    requestKey.equals("101017") ||
                    requestKey.equals("201010") ||
                    requestKey.equals("201015") ||
                    requestKey.equals("201014") ||
                    requestKey.equals("201016") ||
                    requestKey.equals("201038") ||
                    requestKey.equals("201017") ||
                    requestKey.equals("201020") ||
                    requestKey.equals("201019") ||
                    requestKey.equals("201023") ||
                    requestKey.equals("201024") ||
                    requestKey.equals("201025") ||
                    requestKey.equals("101015") ||
                    requestKey.equals("2010211") ||
                    requestKey.equals("201030") ||
                    requestKey.equals("201035") ||
                    requestKey.equals("201036")) {
                model = new Document();
            } else if (requestKey.equals("201032")) {
                model = new DownloadPacket();
            } else if (requestKey.equals("101010")) {
                model = new AuthCode();
            } else if (requestKey.equals("101011") || requestKey.equals("101012")) {
                model = new ClientAuthInfo();
            } else if (requestKey.equals("101016")) {
                model = new ContactState();
            } else if (requestKey.equals("101031")) {
                model = new EnterpriseBook();
            } else if (requestKey.equals("201013")) {
                model = new IMGroup();
            } else if (requestKey.equals("201029")) {
                model = new EnterpriseAuditStatus();
            }
        }
        return model;
    }
}
