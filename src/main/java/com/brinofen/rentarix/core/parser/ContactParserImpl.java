/*
 * Reads an XML reply, whose root must be Request or Response, into the model that getModel picks
 * for the resource's request key. doParser walks the root's children in order, handing a head
 * element to parseHead for the status code and message and a body element to parseBody, which
 * chooses a body reader by the same request key. For key 201032 the body fills a DownloadPacket
 * with Group entries or with Contact entries plus paging counts; for key 101010 it keeps an
 * sms_notice_num value as the model's object. All helpers share one KXmlParser cursor, and the
 * callers' require calls check that it sits on the expected start or end tag before and after each
 * step.
 */
package com.brinofen.rentarix.core.parser;

import com.brinofen.phone.core.voice.token.Base64;
import com.brinofen.rentarix.core.Resource;
import org.kxml2.io.KXmlParser;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.backup.DownloadPacket;
import com.brinofen.rentarix.model.contact.Address;
import com.brinofen.rentarix.model.contact.Contact;
import com.brinofen.rentarix.model.contact.Email;
import com.brinofen.rentarix.model.contact.Event;
import com.brinofen.rentarix.model.contact.Group;
import com.brinofen.rentarix.model.contact.GroupMemberShip;
import com.brinofen.rentarix.model.contact.IM;
import com.brinofen.rentarix.model.contact.Note;
import com.brinofen.rentarix.model.contact.Organization;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.utils.TextUtil;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 通讯录解析类
 */
public class ContactParserImpl extends AbstractParserImpl {

    public ContactParserImpl() {
        super();
    }

    @Override
    public Document doParser(Resource resource, InputStream inputStream) throws Exception {
        // A null resource is rejected before the try block is entered, so the finally block below
        // does not run and the stream is left open.
        if (resource == null) {
            throw new IllegalArgumentException("resource is null.");
        }
        Document model = null;
        String requestKey = resource.getRequestKey();
        //如果不是忽略的请求解析, 执行此动作
        if (!isSkipParser(requestKey)) {
            try {
                KXmlParser parser = null;
                try {
                    parser = new KXmlParser();
                    // A null encoding lets KXmlParser detect the encoding from the stream itself.
                    parser.setInput(inputStream, null);
                    // Moves past the XML declaration and leading whitespace to the first start
                    // tag, so getName returns the root element's name.
                    parser.nextTag();
                    String rootNode = parser.getName();
                    if (isResponseRootNode(rootNode) || isRequestRootNode(rootNode)) {
                        // parseHead writes into this model, so the request key must be one that
                        // getModel maps whenever the reply carries a statuscode or statusmsg.
                        model = getModel(requestKey);
                    } else {
                        throw new IllegalArgumentException("xml root node is invalid.");
                    }
                    parser.require(KXmlParser.START_TAG, null, rootNode);
                    // Each pass handles one direct child of the root; the loop ends when nextTag
                    // reaches the root's end tag.
                    while (parser.nextTag() != KXmlParser.END_TAG) {
                        //如果请求任务被取消,跳过解析
                        if (resource.isCancelled()) {
                            break;
                        }
                        String name = parser.getName();
                        if (name != null && name.equals("head")) {
                            parser.require(KXmlParser.START_TAG, null, "head");
                            parseHead(resource.getRequestKey(), parser, model);
                            // parseHead returns on the head's end tag, which this require confirms
                            // before the loop moves on.
                            parser.require(KXmlParser.END_TAG, null, "head");
                        } else if (name != null && name.equals("body")) {
                            parser.require(KXmlParser.START_TAG, null, name);
                            parseBody(resource.getRequestKey(), parser, model);
                            parser.require(KXmlParser.END_TAG, null, "body");
                        }
                    }
                    // After the loop the cursor must sit on the root's end tag, and the next event
                    // must be the end of the document; otherwise require throws.
                    parser.require(KXmlParser.END_TAG, null, rootNode);
                    parser.next();
                    parser.require(KXmlParser.END_DOCUMENT, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (model != null) {
                        model.released();
                    }
                    throw new Exception("parse xml occur errors:" + resource.getRequestKey());
                }
            } finally {
                // Closed after both success and failure, so the caller must not read from the
                // stream once doParser returns.
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        return model;
    }

    /**
     * Copies the statuscode and statusmsg texts into the model; any other child is consumed with
     * nextText, which works only on text-only elements and throws on a nested element.
     */
    private void parseHead(String key, KXmlParser parser, Document model) throws Exception {
        while (parser.nextTag() != KXmlParser.END_TAG) {
            String name = parser.getName();
            if (name != null && name.equals("statuscode")) {
                String statuscode = parser.nextText();
                model.setRespCode(statuscode);
            } else if (name != null && name.equals("statusmsg")) {
                String statusmsg = parser.nextText();
                model.setRespDesc(statusmsg);
            } else {
                parser.nextText();
            }
        }
    }

    /**
     * Entered on the body start tag; the first nextTag moves to the first child, or straight to
     * the body end tag when the body is empty, in which case nothing is parsed.
     */
    private void parseBody(String key, KXmlParser parser, Document model) throws Exception {
        //跳过空格
        parser.nextTag();
        if (parser.getEventType() != KXmlParser.END_TAG) {

            // One pass per direct child of body: the request key decides how the child is read,
            // and the closing nextTag moves to the next child or to the body end tag.
            do {
                if (key != null && key.equals("101010")) {
                    parseAuthBody(parser, model);
                } else if (key != null && (key.equals("101011") || key.equals("101012"))) {
                    //此类请求的body不做解析
                    parser.nextText();
                } else if (key != null && key.equals("201032")) {
                    // The cast holds because getModel creates a DownloadPacket for this same key.
                    parseDownloadContactsAllBody(parser, (DownloadPacket) model);
                } else {
                    // Children for other keys are read as text and dropped.
                    parser.nextText();
                }
            } while (parser.nextTag() != KXmlParser.END_TAG);
        }
    }

    /**
     * Only a non-empty sms_notice_num text is kept, as the model's object; an empty one leaves the
     * object as it was.
     */
    private void parseAuthBody(KXmlParser parser, Document msg) throws Exception {
        String name = parser.getName();
        if (name != null && name.equals("sms_notice_num")) {
            String smsnoticenum = parser.nextText();
            if (smsnoticenum != null && !smsnoticenum.equals("")) {
                msg.setObject(smsnoticenum);
            }
        }
    }

    /**
     * Only network data gets a Resource built from ID; when isNetData is false the resource stays
     * null and the overload above throws IllegalArgumentException. The finally block releases the
     * temporary Resource whether parsing succeeds or fails.
     */
    @Override
    public Document doParser(String ID, boolean isNetData, InputStream inputStream)
            throws Exception {
        Resource resource = null;
        try {
            if (isNetData) {
                resource = new Resource(ID);
            }
            return doParser(resource, inputStream);
        } finally {
            if (resource != null) {
                resource.released();
            }
        }
    }

    /**
     * Handles one child of body: groupinfo yields the Group list, contactinfoList yields the
     * Contact list plus the allnum, startno and endno counts. A list is stored only when it is
     * non-empty, so an empty section leaves the packet's existing value untouched.
     */
    private void parseDownloadContactsAllBody(KXmlParser parser,
                                              DownloadPacket dContact) throws Exception {
        String name = parser.getName();
        //解析群组信息
        if (name != null && name.equals("groupinfo")) {
            ArrayList<Group> gGist = new ArrayList<Group>();
            while (parser.nextTag() != KXmlParser.END_TAG) {
                parseEntryForGroup(parser, gGist);
            }

            if (null != gGist && gGist.size() > 0) {
                dContact.setObject(gGist);
            }
        }
        //解析联系人信息
        else if (name != null && name.equals("contactinfoList")) {
            ArrayList<Contact> cList = new ArrayList<Contact>();
            while (parser.nextTag() != KXmlParser.END_TAG) {
                name = parser.getName();
                if (name != null && name.equals("contactinfo")) {
                    while (parser.nextTag() != KXmlParser.END_TAG) {
                        name = parser.getName();
                        if (name != null && name.equals("allnum")) {
                            String allnum = parser.nextText();
                            // parseInt throws NumberFormatException on a missing or non-numeric
                            // count, and doParser turns that into its parse error; the same
                            // applies to startno and endno.
                            dContact.setAllnum(Integer.parseInt(allnum));
                        } else if (name != null && name.equals("startno")) {
                            String startno = parser.nextText();
                            dContact.setStartno(Integer.parseInt(startno));
                        } else if (name != null && name.equals("endno")) {
                            String endno = parser.nextText();
                            dContact.setEndno(Integer.parseInt(endno));
                        } else if (name != null && name.equals("entry")) {
                            parseEntryForContact(parser, cList);
                        }
                    }
                }
            }
            if (null != cList && cList.size() > 0) {
                dContact.setDataList(cList);
            }
        }
    }

    /**
     * Reads the id and name attributes of one entry; the nextTag at the end moves the cursor to
     * the end tag of an entry that has no content.
     */
    private void parseEntryForGroup(KXmlParser parser,
                                    ArrayList<Group> gGist) throws Exception {
        String name = parser.getName();
        if (name != null && name.equals("entry")) {
            //群组id
            String cgid = parser.getAttributeValue(null, "id");
            //群组名字
            String gname = parser.getAttributeValue(null, "name");

            Group group = new Group(cgid, gname);
            gGist.add(group);
            parser.nextTag();
        }
    }

    /**
     * Builds one Contact from an entry's id attribute and its child elements, adding it to cList
     * once the entry's end tag is reached; children with an unknown name are read as text and
     * ignored.
     */
    private void parseEntryForContact(KXmlParser parser,
                                      ArrayList<Contact> cList) throws Exception {
        String name = parser.getName();
        if (name != null && name.equals("entry")) {
            //联系人id
            String ccid = parser.getAttributeValue(null, "id");
            //解析联系人详细资料
            Contact contact = new Contact();
            //设置联系人id
            contact.setCcid(ccid);
            while (parser.nextTag() != KXmlParser.END_TAG) {
                name = parser.getName();
                if (name != null && name.equals("dname")) {
                    //显示名字,系统通讯录中的全名
                    String dname = parser.nextText();
                    contact.setDisplayName(dname);
                } else if (name != null && name.equals("nname")) {
                    //呢称
                    String nname = parser.nextText();
                    contact.setNickName(nname);
                } else if (name != null && name.equals("gname")) {
                    //名字
                    String gname = parser.nextText();
                    contact.setName(gname);
                } else if (name != null && name.equals("fname")) {
                    //姓氏
                    String fname = parser.nextText();
                    contact.setFamilyName(fname);
                } else if (name != null && name.equals("prefix")) {
                    //前缀
                    String prefix = parser.nextText();
                    contact.setPrefixName(prefix);
                } else if (name != null && name.equals("middle")) {
                    //中间名
                    String middle = parser.nextText();
                    contact.setMiddleName(middle);
                } else if (name != null && name.equals("suffix")) {
                    //后缀
                    String suffix = parser.nextText();
                    contact.setSuffixName(suffix);
                } else if (name != null && name.equals("tel")) {
                    //电话类型
                    String type = parser.getAttributeValue(null, "type");
                    //自定义标签
                    String lablename = parser.getAttributeValue(null, "name");
                    //电话号码
                    String phoneNumber = parser.nextText();

                    // The type attribute must be a decimal integer; a missing one gives null and
                    // parseInt throws, which fails the whole parse. The same rule holds for the
                    // addr, email, im, org and event types below.
                    Phone phone = new Phone(Integer.parseInt(type), phoneNumber);

                    contact.addPhone(phone);
                } else if (name != null && name.equals("photo")) {
                    //头像
                    String icon = parser.nextText();
                    // The element text goes through Base64.decode, and the resulting bytes become
                    // the contact's icon.
                    byte[] iconData = Base64.decode(icon);
                    contact.setIcon(iconData);
                } else if (name != null && name.equals("group")) {
                    //群组id列表为：10,11,12      统一的分割符为,
                    String group = parser.nextText();
                    if (null != group && group.length() > 0) {
                        // Each piece that TextUtil.split returns becomes one GroupMemberShip; an
                        // empty text adds none.
                        String[] groups = TextUtil.split(group, ",");
                        if (null != groups) {
                            for (int i = 0; i < groups.length; i++) {
                                GroupMemberShip gms = new GroupMemberShip(groups[i]);
                                contact.addGroupMemberShip(gms);
                            }
                        }
                    }
                } else if (name != null && name.equals("addr")) {
                    //地址
                    //地址类型
                    String type = parser.getAttributeValue(null, "type");
                    //街道
                    String street = parser.getAttributeValue(null, "street");
                    //城市
                    String city = parser.getAttributeValue(null, "city");
                    //行政区
                    String region = parser.getAttributeValue(null, "region");
                    //邮政编码
                    String postcode = parser.getAttributeValue(null, "postcode");
                    //完整地址
                    String addr = parser.nextText();

                    // Only type, the full text and postcode go to the constructor; street, city
                    // and region are set on the Address afterward.
                    Address address = new Address(Integer.parseInt(type), addr, postcode);
                    //设置街道
                    address.setStreet(street);
                    //设置城市
                    address.setCity(city);
                    //行政区域
                    address.setRegion(region);

                    contact.addAddress(address);
                } else if (name != null && name.equals("email")) {
                    //email
                    String type = parser.getAttributeValue(null, "type");
                    String mail = parser.nextText();
                    Email em = new Email(Integer.parseInt(type), mail);
                    contact.addEmail(em);
                } else if (name != null && name.equals("im")) {
                    //网络地址
                    String type = parser.getAttributeValue(null, "type");
                    String im = parser.nextText();
                    IM im1 = new IM(Integer.parseInt(type), im);
                    contact.addImAddresses(im1);
                } else if (name != null && name.equals("org")) {
                    //所在公司
                    String type = parser.getAttributeValue(null, "type");
                    String titel = parser.getAttributeValue(null, "titel");

                    String orgname = parser.nextText();
                    Organization org = new Organization(Integer.parseInt(type), orgname, titel);
                    contact.addOrganization(org);
                } else if (name != null && name.equals("event")) {
                    //自定义事件
                    String type = parser.getAttributeValue(null, "type");
                    String event = parser.nextText();

                    Event foo_event = new Event(Integer.parseInt(type), event);
                    contact.addEvent(foo_event);
                } else if (name != null && name.equals("website")) {
                    //网站，一个联系人只能有一个网站地址
                    String website = parser.nextText();
                    contact.setWebsite(website);
                } else if (name != null && name.equals("remark")) {
                    //备注
                    String remark = parser.nextText();
                    // An empty remark adds no Note, whereas the single-value fields above are set
                    // even when their text is empty.
                    if (null != remark && !remark.equals("")) {
                        Note note = new Note(remark);
                        contact.addNote(note);
                    }
                } else if (name != null && name.equals("ring")) {
                    //铃声
                    String ring = parser.nextText();
                    contact.setRingTone(ring);
                } else {
                    parser.nextText();
                }
            }
            cList.add(contact);
        }
    }

}
