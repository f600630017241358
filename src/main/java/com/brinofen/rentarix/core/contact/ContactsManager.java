/*
 * Wraps Android's Contacts provider, call log and media store behind a lazily created singleton
 * that holds the application's content resolver. Readers fold Data-table rows that share a
 * raw_contact_id into Contact or SimpleContact objects. They dispatch on each row's mimetype and
 * read columns at the positions fixed by the projection arrays declared beside each method.
 * pyFormat gives each SimpleContact pinyin and dial-pad keys, which contactsSearch and dialSearch
 * then match against typed keywords. Writers insert, update or delete single Data rows, or collect
 * ContentProviderOperations and apply them in one batch; most failures are rethrown as
 * ContactsException.
 */
package com.brinofen.rentarix.core.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.core.structure.ArrayLists;
import com.brinofen.rentarix.model.contact.Address;
import com.brinofen.rentarix.model.contact.Contact;
import com.brinofen.rentarix.model.contact.DuplicateUnit;
import com.brinofen.rentarix.model.contact.Email;
import com.brinofen.rentarix.model.contact.Event;
import com.brinofen.rentarix.model.contact.Group;
import com.brinofen.rentarix.model.contact.GroupMemberShip;
import com.brinofen.rentarix.model.contact.IM;
import com.brinofen.rentarix.model.contact.NameHighLight;
import com.brinofen.rentarix.model.contact.Note;
import com.brinofen.rentarix.model.contact.Organization;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.model.im.IMConversation;
import com.brinofen.rentarix.model.list.CallsListItem;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.model.list.SimpleContactHighLight;
import com.brinofen.rentarix.model.list.comparator.PyComparator;
import com.brinofen.rentarix.model.list.comparator.SchlTimesContactedComparator;
import com.brinofen.rentarix.model.list.comparator.TimesContactedComparator;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.DialNumberMap;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.PhotoCompressUtil;
import com.brinofen.rentarix.utils.Predicate;
import com.brinofen.rentarix.utils.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * ContactsManager類主要是對聯繫人進行一些操作 如刪除 添加 查詢...等
 * 
 */
public class ContactsManager {
    /**
     * Public and non-final, holding an account type already wrapped in single quotes so it can be
     * spliced straight into an SQL selection string; the SIM filters in this class use a LIKE
     * '%sim%' pattern instead.
     */
    public String SIMTYPE = "'com.anddroid.contacts.sim'";
    /**
     * Single shared instance, created on the first getInstance call; the constructor reads the
     * content resolver from CASApplication, so the application object must exist before that first
     * call.
     */
    private static ContactsManager contractmanager = null;
    /**
     * Content resolver captured once in the constructor; every provider query, insert, update,
     * delete and batch in this class goes through it.
     */
    private ContentResolver cr = null;

    /**
     * Read as !SHOWSIM by isExistContacts and deleteAllContacts(), so while it is true those calls
     * pass showSim = false and leave out raw contacts whose account_type contains 'sim'. It is
     * public and mutable, so callers can change that default.
     */
    public boolean SHOWSIM = true; // 是否過濾SIM卡聯繫人

    /**
     * Public flag for callers; getCallsLogList here does not read it and takes its grouping choice
     * from its isGourp argument instead.
     */
    public boolean CALLS_ISGROUP = true;

    /**
     * When non-empty, addContacts and addSIMContacts take account_type from element 0 and
     * account_name from element 1 of its first entry; while it is null or empty the raw contact is
     * inserted without any account values.
     */
    private ArrayList<String[]> acc = null;

    /**
     * Compared against the deleted column of the groups summary table, so getGroupList and
     * getGroup return only groups whose deleted value is 0.
     */
    private int ISNOTDELETED = 0; // deleted = 0 沒有被刪除的聯繫人

    /**
     * Pinyin output format shared across pyFormat calls. It is built lazily with tones removed and
     * ü written as v, then dropped in getContractList's finally block so each full list load
     * starts with a fresh one.
     */
    private HanyuPinyinOutputFormat format = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private ContactsManager() {
        cr = CASApplication.getInstance().getContentResolver();
    }

    /**
     * Returns the shared instance, creating it on the first call; later calls return that same
     * object for as long as the class stays loaded.
     */
    public static ContactsManager getInstance() {
        if (contractmanager == null) {
            contractmanager = new ContactsManager();
        }
        return contractmanager;
    }

    public void initSetting() {
    }

    /**
     * Lists the provider's Settings rows as [account_type, account_name] string pairs, in
     * projection order. Returns null, not an empty list, when the table has no rows or the query
     * throws; the exception is only printed.
     */
    public List<String[]> getSettingList() {
        Cursor cursor = null;
        List<String[]> cl = null;
        try {
            cursor = cr.query(ContactsContract.Settings.CONTENT_URI, projection_getSettingList, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cl = new ArrayList<String[]>();
                while (cursor.moveToNext()) {
                    // Array length comes from the cursor's column count, which is two here because
                    // of projection_getSettingList.
                    String[] s = new String[cursor.getColumnCount()];
                    for (int i = 0; i < s.length; i++) {
                        s[i] = cursor.getString(i);
                    }
                    cl.add(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return cl;
    }

    /*
     * 查询有多少个联系人
     */

    public int getContactsNum(boolean showSim) {
        // Counts raw contacts not marked deleted by loading them with a null projection and taking
        // the row count. With showSim false the selection becomes (account_type NOT LIKE '%sim%'
        // or account_type is null) AND deleted = 0. A contact with no account is then still
        // counted, while one under an account type such as x.sim is not. Any failure yields 0.
        int num = 0;
        Cursor cursor = null;
        String where = " deleted = 0 ";
        if (!showSim) where = "(account_type NOT LIKE '%sim%' or account_type is null)" + " AND deleted = 0";
        try {
            cursor = cr.query(ContactsContract.RawContacts.CONTENT_URI, null, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                num = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }

    /**
     * True when at least one raw contact passes the SHOWSIM filter; with SHOWSIM true, SIM-account
     * contacts are left out of the count.
     */
    public boolean isExistContacts() {
        return getContactsNum(!SHOWSIM) > 0;
    }

    /**
     * Builds the lightweight contact list used by the search methods. It reads phone, photo, name,
     * group membership, email and im rows from the Data table and folds consecutive rows of one
     * raw contact into one SimpleContact. pyFormat fills each contact's pinyin and dial keys, and
     * the list is sorted with PyComparator. Returns an empty list when the cursor has no rows and
     * null when the query itself returned null; any failure is wrapped in ContactsException.
     */
    public ArrayLists<SimpleContact> getContractList(boolean showSim) throws ContactsException {

        Cursor cursor = null;
        // Six placeholders bound in order to the six mimetypes in WhereParams. With showSim false
        // an account filter is ANDed after the parenthesised group, so it applies to every
        // mimetype.
        String where = "(mimetype = ? or mimetype = ? or mimetype = ? or mimetype = ? or mimetype = ? or mimetype = ?)";
        if (!showSim) where = where + " AND (account_type NOT LIKE '%sim%' or account_type is null)";
        ArrayLists<SimpleContact> cl = null;
        String WhereParams[] = { "vnd.android.cursor.item/phone_v2", // 0
                "vnd.android.cursor.item/photo", // 1
                "vnd.android.cursor.item/name", // 2
                "vnd.android.cursor.item/group_membership", // 3
                "vnd.android.cursor.item/email_v2", // 4
                "vnd.android.cursor.item/im" // 5
        };
        Uri uri = ContactsContract.Data.CONTENT_URI;

        try {
            // Sorting by display_name and then raw_contact_id keeps all rows of one raw contact
            // adjacent. The grouping loop below depends on that: rows of one contact separated by
            // another contact's rows would produce two SimpleContacts.
            cursor = cr.query(uri, projection_getContractList, where, WhereParams, "display_name,raw_contact_id");
            if (cursor != null) {
                cl = new ArrayLists<SimpleContact>();
                long tmpid = -1;
                SimpleContact cli = null;
                while (cursor.moveToNext()) {
                    long rawcontact_id = cursor.getLong(0); // raw_contact_id
                    String mimetype = cursor.getString(1); // mimetype
                    String data1 = cursor.getString(2); // data1
                    int data2 = cursor.getInt(3); // data2
                    String data3 = cursor.getString(4); // data3
                    String simFlag = cursor.getString(5); // account_type
                    long Id = cursor.getLong(6); // _id
                    int timesContacted = cursor.getInt(7); // times_contacted
                    // A new raw_contact_id closes the previous contact. Example: ids 5, 5, 7. Row
                    // 0 creates contact 5, with nothing to add yet because its position is 0, and
                    // row 1 adds to it. Row 2 adds contact 5 to the list and starts contact 7,
                    // which the last-row check then adds as well.
                    if (tmpid != rawcontact_id) {
                        if (cursor.getPosition() != 0) cl.add(cli);
                        cli = new SimpleContact();
                        cli.setId(rawcontact_id);
                        cli.setSimFlag(simFlag);
                        cli.setTimesContacted(timesContacted);
                    }
                    tmpid = rawcontact_id;
                    // A data2 of 0 means a custom type, so the label in data3 is used; any other
                    // value is kept as the type code.
                    if (mimetype.equals("vnd.android.cursor.item/phone_v2")) {
                        Phone phone = null;
                        if (data2 == 0) {
                            phone = new Phone(rawcontact_id, Id, data1, data3);
                        } else {
                            phone = new Phone(rawcontact_id, Id, data2, data1);
                        }
                        cli.addPhone(phone);
                    }
                    // The name row's data1 is the display name that pyFormat and PyComparator work
                    // from.
                    if (mimetype.equals("vnd.android.cursor.item/name")) {
                        cli.setName(data1);
                    }
                    // The photo row's own _id is stored, not the image; getIcon(long) or
                    // getIconByPhotoid can later fetch data15 of that row.
                    if (mimetype.equals("vnd.android.cursor.item/photo")) {
                        cli.setPhotoId(Id);
                    }
                    // Each membership row arrives as a one-element list, so a contact in three
                    // groups gets three addGroupMemberShipList calls.
                    if ("vnd.android.cursor.item/group_membership".equals(mimetype)) {
                        ArrayList<GroupMemberShip> gmList = new ArrayList<GroupMemberShip>();
                        GroupMemberShip gm = new GroupMemberShip(rawcontact_id, Id, data1);
                        gmList.add(gm);
                        cli.addGroupMemberShipList(gmList);
                    }
                    // Blank or null addresses are skipped; cursor columns 2, 3 and 4 are data1,
                    // data2 and data3, as in the phone case.
                    if ("vnd.android.cursor.item/email_v2".equals(mimetype)) {
                        Email email = null;
                        String address = cursor.getString(2);
                        if (address != null && address.trim().length() > 0) {
                            if (cursor.getInt(3) == 0) {
                                email = new Email(rawcontact_id, Id, address, cursor.getString(4));
                            } else {
                                email = new Email(rawcontact_id, Id, cursor.getInt(3), address);
                            }
                            cli.addEmail(email);
                        }
                    } else if ("vnd.android.cursor.item/im".equals(mimetype)) {
                        IM im = null;
                        String imCode = cursor.getString(2);
                        if (imCode != null && imCode.trim().length() > 0) {
                            if (-1 == cursor.getInt(8)) {
                                im = new IM(rawcontact_id, Id, cursor.getString(2), cursor.getString(9));
                            } else {
                                im = new IM(rawcontact_id, Id, cursor.getInt(8), cursor.getString(2));
                            }
                            cli.addIM(im);
                        }
                    }
                    // Runs after every row rather than once per contact. pyFormat returns at once
                    // while the name is still unknown, and later rows recompute the same keys, so
                    // the result does not depend on where the name row falls among a contact's
                    // rows.
                    pyFormat(cli);
                    // The final row never meets a changing id, so the contact being built is added
                    // here.
                    if (cursor.getPosition() == cursor.getCount() - 1) {
                        cl.add(cli);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Dropping the format makes the next pyFormat call rebuild it.
            if (format != null) {
                format = null;
            }
        }
        // The sort runs after the cursor is closed and is skipped only when the query returned
        // null.
        if (cl != null) {
            Collections.sort(cl, new PyComparator());
        }
        return cl;
    }

    /**
     * Derives one contact's search keys from its trimmed name: full-pinyin syllables (qpName),
     * their dial-pad digit strings (qpNumber), initials (jpName), the initials' digits (jpNumber)
     * and a capitalised concatenation (qpNameStr). A name whose default-charset byte length equals
     * its char length is split on spaces and used as it is. Any other name is converted char by
     * char with pinyin4j. An exception outside the per-char loop is printed and leaves the
     * contact's keys unchanged.
     */
    public void pyFormat(SimpleContact contact) {
        try {
            String name = contact.getName();
            // Null or blank names get no keys here; the search methods null-check jpName, qpName,
            // jpNumber and qpNumber before matching.
            if (name == null || name.trim().length() == 0) {
                return;
            }
            name = name.trim();
            // Built once and reused across contacts until getContractList clears it.
            if (format == null) {
                format = new HanyuPinyinOutputFormat();
                format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
                format.setVCharType(HanyuPinyinVCharType.WITH_V);
            }
            StringBuilder qpBuilder = new StringBuilder();
            StringBuilder qpStrBuilder = new StringBuilder();
            StringBuilder qpNumberBuilder = new StringBuilder();
            StringBuilder jpNameBuilder = new StringBuilder();
            StringBuilder jpNumberBuilder = new StringBuilder();
            String qpName = null;
            // With a multi-byte default charset such as UTF-8, this holds only when every char
            // encodes as one byte, for example 'Tom Li'. A single Chinese char makes the byte
            // count larger and selects the pinyin branch.
            if (name.getBytes().length == name.length()) {
                // The name itself becomes the syllable source, so 'Tom Li' later yields qpName
                // ['Tom', 'Li'] with the case kept.
                qpName = name;
                String[] splitName = name.split(" ");
                int length = 0;
                // For each word, every char is mapped through DialNumberMap.numberMap, or copied
                // when it has no entry, and a space ends the word's digits; the first char feeds
                // the initials. For 'Tom Li', jpName becomes 'TL' and qpNameStr 'TomLi'.
                for (String word : splitName) {
                    length = word.length();
                    for (int i = 0; i < length; i++) {
                        qpNumberBuilder.append(DialNumberMap.numberMap.get((word.charAt(i))) == null ? String.valueOf(word.charAt(i))
                                : DialNumberMap.numberMap.get((word.charAt(i))));
                    }
                    // An empty word, as produced by two adjacent spaces, makes charAt(0) throw;
                    // the outer catch then prints it and no keys are set.
                    char c = word.charAt(0);
                    qpNumberBuilder.append(" ");
                    jpNumberBuilder.append(DialNumberMap.numberMap.get(c) == null ? String.valueOf(c) : DialNumberMap.numberMap.get(c));
                    jpNameBuilder.append(String.valueOf(c));
                    qpStrBuilder.append(String.valueOf(c).toUpperCase()).append(word.subSequence(1, word.length()));
                }
                for (int i = 0, size = splitName.length; i < size; i++) {
                    splitName[i] = splitName[i].toLowerCase();
                }
            } else {
                // For each char, pinyin4j returns null when the char has no reading, such as a
                // Latin letter or digit, and otherwise an array of readings, of which only the
                // first is used. For the name 张三, the readings zhang and san give qpName ['zhang',
                // 'san'], jpName 'zs' and qpNameStr 'ZhangSan'.
                int namelength = name.length();
                char c;
                for (int i = 0; i < namelength; i++) {
                    try {
                        String[] strArray = PinyinHelper.toHanyuPinyinStringArray(name.charAt(i), format);
                        if (strArray != null) {
                            String tmp = strArray[0];
                            int length = tmp.length();
                            for (int j = 0; j < length; j++) {
                                // Each pinyin letter is appended as its dial-map value, giving one
                                // entry per letter of the syllable before the separating space.
                                qpNumberBuilder.append(DialNumberMap.numberMap.get(tmp.charAt(j)));
                            }
                            c = tmp.charAt(0);
                            qpNumberBuilder.append(" ");
                            jpNameBuilder.append(c);
                            jpNumberBuilder.append(DialNumberMap.numberMap.get(c));
                            qpBuilder.append(tmp).append(" ");
                            qpStrBuilder.append(String.valueOf(c).toUpperCase()).append(tmp.subSequence(1, tmp.length()));
                        } else {
                            // A char without a reading: spaces are dropped, and anything else
                            // becomes a one-char syllable in lower case. Its dial digit, or the
                            // char itself when unmapped, stands in both the full and the initial
                            // digit strings. So 'A张' yields syllables ['a', 'zhang'].
                            c = name.charAt(i);
                            if (' ' == c) continue;
                            qpStrBuilder.append(c);
                            Integer number = DialNumberMap.numberMap.get(c);
                            qpNumberBuilder.append(number == null ? String.valueOf(c) : number).append(" ");
                            jpNumberBuilder.append(number == null ? String.valueOf(c) : number);
                            qpBuilder.append(String.valueOf(c).toLowerCase()).append(" ");
                            jpNameBuilder.append(String.valueOf(c).toLowerCase());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }

                qpName = qpBuilder.toString();

            }
            String jpName = jpNameBuilder.toString();
            String jpNumber = jpNumberBuilder.toString();
            String qpNumber = qpNumberBuilder.toString();
            String qpNameStr = qpStrBuilder.toString();
            // An empty qpName, for instance when the very first char failed conversion, leaves any
            // earlier keys on the contact untouched. Trimming before the split drops the trailing
            // space each syllable leaves, so 'zhang san ' gives two entries.
            if (qpName.length() > 0) {
                contact.setQpName(qpName.trim().split(" "));
                contact.setQpNumber(qpNumber.trim().split(" "));
                contact.setJpNumber(jpNumber.trim());
                contact.setJpName(jpName);
                contact.setQpNameStr(qpNameStr.trim());
                contact.setQpNumber(qpNumber.trim().split(" "));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 按姓名、簡拼、號碼、全拼搜索聯繫人，高亮信息寫入schlList
    public List<SimpleContact> contactsSearch(List<SimpleContact> contacts, String keyword, ArrayList<SimpleContactHighLight> schlList) {
        // Returns null for null contacts or an empty keyword. Each contact lands in at most one
        // bucket, tested in the order name, initials, phone number, full pinyin. The buckets are
        // sorted by times contacted and concatenated as number, name, initials, pinyin. Every
        // match also appends a SimpleContactHighLight carrying the same times-contacted value, and
        // each highlight bucket is sorted on that value. schlList is therefore filled in the same
        // bucket order as the returned list.
        if (contacts == null || keyword == null || keyword.length() == 0) return null;
        // Only the keyword is lower-cased here; the name is lower-cased at comparison, while
        // jpName and qpName are compared as stored.
        String s = keyword.toLowerCase();
        List<SimpleContact> jpResult = new ArrayList<SimpleContact>();
        ArrayList<SimpleContactHighLight> jpHlResult = new ArrayList<SimpleContactHighLight>();
        List<SimpleContact> nameResult = new ArrayList<SimpleContact>();
        ArrayList<SimpleContactHighLight> nameHlResult = new ArrayList<SimpleContactHighLight>();
        List<SimpleContact> qpResult = new ArrayList<SimpleContact>();
        ArrayList<SimpleContactHighLight> qpHlResult = new ArrayList<SimpleContactHighLight>();
        List<SimpleContact> numberResult = new ArrayList<SimpleContact>();
        ArrayList<SimpleContactHighLight> numberHlResult = new ArrayList<SimpleContactHighLight>();
        List<SimpleContact> result = new ArrayList<SimpleContact>();
        contactLoop: for (SimpleContact contact : contacts) {
            try {
                String name = contact.getName();
                List<Phone> numbers = contact.getPhoneList();
                String jpName = contact.getJpName();
                String[] qpName = contact.getQpName();
                ArrayList<NameHighLight> nameHlList = new ArrayList<NameHighLight>();
                // 姓名匹配
                if (name != null && name.toLowerCase().contains(s)) {
                    // The highlight covers the matched substring: 'li' in 'Alice' gives begin 1
                    // and end 3.
                    int begin = name.toLowerCase().indexOf(s);
                    nameResult.add(contact);
                    nameHlResult.add(new SimpleContactHighLight(begin, s.length() + begin, contact.getTimesContacted()));
                    continue;
                }
                // 簡拼匹配
                if (jpName != null && jpName.contains(s)) {
                    // Position i in jpName is the initial of syllable i of qpName, so summing the
                    // lengths of earlier syllables turns an initials index into an offset in the
                    // joined pinyin. Example: qpName ['zhang', 'san', 'feng'], jpName 'zsf' and
                    // keyword 'sf' give begin 1, strBegin 5, and one-char highlights (5,6) and
                    // (8,9).
                    int begin = jpName.indexOf(s);
                    int end = begin + s.length();
                    int strBegin = 0;
                    for (int i = 0; i < begin; i++) {
                        strBegin += contact.getQpName()[i].length();
                    }
                    jpResult.add(contact);
                    for (int i = begin; i < end; i++) {
                        nameHlList.add(new NameHighLight(strBegin, strBegin + 1));
                        strBegin += contact.getQpName()[i].length();
                    }
                    jpHlResult.add(new SimpleContactHighLight(nameHlList, contact.getTimesContacted()));
                    continue;
                }
                // 號碼匹配
                if (numbers != null) {
                    // The first phone containing the keyword wins, and the highlight also records
                    // that phone's index i; the labelled continue leaves this contact after one
                    // hit.
                    for (int i = 0; i < numbers.size(); i++) {
                        Phone number = numbers.get(i);
                        if (number.getPhoneNum().contains(s)) {
                            int begin = number.getPhoneNum().indexOf(s);
                            numberResult.add(contact);
                            numberHlResult.add(new SimpleContactHighLight(begin, s.length() + begin, i, contact.getTimesContacted()));
                            continue contactLoop;
                        }
                    }
                }
                // 全拼匹配：關鍵字依次匹配各個拼音的前綴
                int index = 0;
                // Full-pinyin match: the keyword is consumed left to right as a prefix of
                // successive syllables, and a syllable whose first letter does not match is
                // skipped without consuming anything. With qpName ['zhang', 'san'] and keyword
                // 'zhs', 'zh' matches the first syllable (highlight 0..2). 's' then finishes on
                // the second (highlight 5..6), and the contact is added. strBegin tracks each
                // syllable's offset in the joined pinyin.
                int strBegin = 0;
                if (qpName != null) {
                    for (String s1 : qpName) {
                        int sindex = 0;
                        if (index >= s.length()) {
                            break;
                        }
                        // The contact and its SimpleContactHighLight are added the moment the
                        // keyword runs out; the highlight for the current syllable is appended to
                        // nameHlList only after that object was built from it.
                        while (s1.charAt(sindex) == s.charAt(index)) {
                            index++;
                            sindex++;
                            if (index >= s.length()) {
                                qpResult.add(contact);
                                qpHlResult.add(new SimpleContactHighLight(nameHlList, contact.getTimesContacted()));
                                break;
                            }
                            if (sindex >= s1.length()) {
                                break;
                            }
                        }
                        if (sindex > 0) {
                            nameHlList.add(new NameHighLight(strBegin, strBegin + sindex));
                        }
                        strBegin += s1.length();
                    }
                }
            } catch (Exception e) {
                // A failure on one contact is logged with its name, and only that contact is left
                // out of the results.
                e.printStackTrace();
                LogUtil.v(contact.getName());
            }
        }
        // Both comparators order by times contacted, one over contacts and one over highlight
        // entries.
        TimesContactedComparator comparator = new TimesContactedComparator();
        SchlTimesContactedComparator schlComparator = new SchlTimesContactedComparator();
        Collections.sort(numberResult, comparator);
        Collections.sort(numberHlResult, schlComparator);
        Collections.sort(nameResult, comparator);
        Collections.sort(nameHlResult, schlComparator);
        Collections.sort(jpResult, comparator);
        Collections.sort(jpHlResult, schlComparator);
        Collections.sort(qpResult, comparator);
        Collections.sort(qpHlResult, schlComparator);
        result.addAll(numberResult);
        schlList.addAll(numberHlResult);
        result.addAll(nameResult);
        schlList.addAll(nameHlResult);
        result.addAll(jpResult);
        schlList.addAll(jpHlResult);
        result.addAll(qpResult);
        schlList.addAll(qpHlResult);
        return result;
    }

    // 撥號盤搜索：按簡拼數字、全拼數字、號碼匹配
    public List<SimpleContact> dialSearch(List<SimpleContact> contacts, String keyword) {
        // Dial-pad search. The keyword goes through TextUtil.filterUnNumber before matching.
        // Results are initials-digit matches, then full-pinyin-digit matches, then phone-number
        // matches, each group sorted by times contacted. Unlike contactsSearch, match positions
        // are written onto the SimpleContact objects themselves (namehlList, phoneBegin, phoneEnd,
        // phoneIndex), so the input contacts carry the state of the latest search.
        if (contacts == null || keyword == null || keyword.length() == 0) return null;
        String s = TextUtil.filterUnNumber(keyword);
        List<SimpleContact> pyresult = new ArrayList<SimpleContact>();
        List<SimpleContact> numresult = new ArrayList<SimpleContact>();
        List<SimpleContact> jpresult = new ArrayList<SimpleContact>();
        List<SimpleContact> result = new ArrayList<SimpleContact>();
        // 含有0或1時不按拼音匹配
        boolean numFlag = false;
        if (s.contains("1") || s.contains("0")) {
            numFlag = true;
        }
        for (SimpleContact contact : contacts) {
            boolean nameFlag = false;
            // Cleared first so that highlights from a previous search do not carry over into this
            // one.
            contact.getNamehlList().clear();
            String jpNumber = contact.getJpNumber();
            // Same offset arithmetic as the initials match in contactsSearch, with jpNumber as the
            // digits of the initials; phoneBegin and phoneEnd of -1 mark that the match is in the
            // name.
            if (jpNumber != null && jpNumber.contains(s)) {
                int begin = jpNumber.indexOf(s);
                int end = begin + s.length();
                int strBegin = 0;
                for (int i = 0; i < begin; i++) {
                    strBegin += contact.getQpName()[i].length();
                }
                for (int i = begin; i < end; i++) {
                    contact.getNamehlList().add(new NameHighLight(strBegin, strBegin + 1));
                    strBegin += contact.getQpName()[i].length();
                }
                contact.setPhoneBegin(-1);
                contact.setPhoneEnd(-1);
                jpresult.add(contact);
                continue;
            }
            if (!numFlag) {
                // Walks the syllable digit strings with the same prefix scheme as the pinyin match
                // in contactsSearch. Example: with syllable digit strings of lengths 5 and 3, a
                // three-digit keyword can match the first two digits of the first syllable and the
                // first digit of the second. That gives highlights (0,2) and (5,6) and a pinyin
                // match.
                String[] qpNumber = contact.getQpNumber();
                if (qpNumber != null) {
                    int index = 0;
                    int strBegin = 0;
                    for (String s1 : qpNumber) {
                        int sindex = 0;
                        if (index >= s.length()) {
                            break;
                        }
                        while (s1.charAt(sindex) == s.charAt(index)) {
                            index++;
                            sindex++;
                            if (index >= s.length()) {
                                contact.setPhoneBegin(-1);
                                contact.setPhoneEnd(-1);
                                pyresult.add(contact);
                                // nameFlag keeps a contact already matched by its pinyin digits
                                // out of the phone-number pass.
                                nameFlag = true;
                                break;
                            }
                            if (sindex >= s1.length()) {
                                break;
                            }
                        }
                        if (sindex > 0) {
                            contact.getNamehlList().add(new NameHighLight(strBegin, strBegin + sindex));
                        }
                        strBegin += s1.length();
                    }
                }
            }
            // Reached after a failed or skipped pinyin walk; highlight ranges a partial walk added
            // stay in namehlList. The first phone containing the keyword stores its range and list
            // index on the contact.
            if (!nameFlag) {
                List<Phone> numbers = contact.getPhoneList();
                if (numbers != null) {
                    for (int i = 0; i < numbers.size(); i++) {
                        Phone number = numbers.get(i);
                        if (number.getPhoneNum().contains(s)) {
                            int begin = number.getPhoneNum().indexOf(s);
                            contact.setPhoneBegin(begin);
                            contact.setPhoneEnd(s.length() + begin);
                            contact.setPhoneIndex(i);
                            numresult.add(contact);
                            break;
                        }
                    }
                }
            }
        }
        TimesContactedComparator comparator = new TimesContactedComparator();
        Collections.sort(jpresult, comparator);
        Collections.sort(pyresult, comparator);
        Collections.sort(numresult, comparator);
        result.addAll(jpresult);
        result.addAll(pyresult);
        result.addAll(numresult);
        return result;
    }

    /**
     * App-defined mimetype for a per-contact identifier row whose value sits in data1. addContacts
     * generates it, queryRawContactIdByCCID looks it up, and deleteContactWithoutCCID keeps it
     * while the other rows are rewritten.
     */
    public static final String CCID = "com.brinofen.rentarix.contact.field/ccid";
    /**
     * Column positions read by getContractList; indices 8 and 9 (data5, data6) are read only for
     * im rows.
     */
    private String[] projection_getContractList = { "raw_contact_id", // 0
                                                    "mimetype", // 1
                                                    "data1", // 2
                                                    "data2", // 3
                                                    "data3", // 4
                                                    "account_type", // 5
                                                    "_id", // 6
                                                    "times_contacted", // 7
                                                    "data5", // 8
                                                    "data6" // 9
    };
    /**
     * Two columns copied as they are into each getSettingList row.
     */
    private String[] projection_getSettingList = { "account_type", // 0
                                                   "account_name" // 1
    };

    // 获取所有的联系人信息
    public List<Contact> getContactsList(boolean showSim) throws ContactsException {
        // Loads every raw contact with all its Data rows into full Contact objects, using the same
        // adjacent-row grouping as getContractList. Returns null when no rows match and wraps any
        // failure in ContactsException.
        Cursor cursor = null;
        String where = "";
        // showSim false replaces the empty selection with the SIM exclusion; with showSim true the
        // empty selection adds no condition, so every Data row of every mimetype is read.
        if (!showSim) {
            where = where + "account_type NOT LIKE '%sim%' or account_type is null";
        }

        ArrayList<Contact> cl = null;
        Uri uri = ContactsContract.Data.CONTENT_URI;

        try {
            // Ordered so that one raw contact's rows are adjacent, as the grouping below requires.
            cursor = cr.query(uri, projection_getContract, where, null, "display_name,raw_contact_id");
            if (cursor != null && cursor.getCount() > 0) {
                cl = new ArrayList<Contact>();
                long tmpid = -1;
                Contact cli = null;
                while (cursor.moveToNext()) {
                    long Id = cursor.getLong(0); // _id
                    String mimetype = cursor.getString(1); // mimetype
                    // raw_contact_id is the last projection column, index 14.
                    long rawcontact_id = cursor.getLong(14);
                    if (tmpid != rawcontact_id) {
                        if (cursor.getPosition() != 0) cl.add(cli);
                        cli = new Contact();
                        cli.setId(rawcontact_id);
                    }
                    tmpid = rawcontact_id;

                    // 初始化List<Event>类型
                    int EventListCount = 0;
                    // These counters start at 0 on every row. Each row that needs a list therefore
                    // creates a new one holding just that row's item and passes it to the matching
                    // cli.add...List call below.
                    ArrayList<Event> EventList = null;
                    // 初始化List<GroupMemberShip>类型
                    int GroupMemberShipListCount = 0;
                    ArrayList<GroupMemberShip> GroupMemberShipList = null;
                    // 初始化List<Organization>类型
                    int OrganizationListCount = 0;
                    ArrayList<Organization> OrganizationList = null;
                    // 初始化List<Phone>类型
                    int PhoneListCount = 0;
                    ArrayList<Phone> PhoneList = null;
                    // 初始化List<Address>类型
                    int AddressesListCount = 0;
                    ArrayList<Address> AddressesList = null;
                    // 初始化List<Email>类型
                    int EmailListCount = 0;
                    ArrayList<Email> EmailList = null;
                    // 初始化List<IM>类型
                    int ImAddressesListCount = 0;
                    ArrayList<IM> ImAddressesList = null;
                    // 初始化List<Note>类型
                    int NotesListCount = 0;
                    ArrayList<Note> NotesList = null;
                    // Event: data1 is the date and data2 the type; type 0 means a custom label
                    // taken from data3.
                    if ("vnd.android.cursor.item/contact_event".equals(mimetype)) {
                        if (EventListCount == 0) {
                            EventList = new ArrayList<Event>();
                        }
                        Event event = null;
                        String date = cursor.getString(2);
                        if (cursor.getInt(3) == 0) {
                            event = new Event(rawcontact_id, Id, date, cursor.getString(4));
                        } else {
                            event = new Event(rawcontact_id, Id, cursor.getInt(3), date);
                        }
                        EventList.add(event);
                    } else if ("vnd.android.cursor.item/group_membership".equals(mimetype)) {
                        if (GroupMemberShipListCount == 0) {
                            GroupMemberShipList = new ArrayList<GroupMemberShip>();
                        }
                        GroupMemberShip gm = new GroupMemberShip(rawcontact_id, Id, cursor.getString(2));
                        GroupMemberShipList.add(gm);
                    } else if ("vnd.android.cursor.item/photo".equals(mimetype)) {
                        // The photo blob is data15 at index 13. Blobs over 20480 bytes go through
                        // PhotoCompressUtil.compressBitmapBytes before being stored on the
                        // contact; smaller ones are kept as read.
                        byte[] b = cursor.getBlob(13);
                        if (b != null && b.length > 20480) {
                            cli.setIcon(PhotoCompressUtil.compressBitmapBytes(b));
                        } else {
                            cli.setIcon(b);
                        }
                    } else if ("vnd.android.cursor.item/name".equals(mimetype)) {
                        // Structured-name columns are read at cursor indices 2 to 7: data1 display
                        // name, data2 given name, data3 family, data4 prefix, data5 middle, data6
                        // suffix.
                        cli.setDisplayName(cursor.getString(2));
                        cli.setName(cursor.getString(3));
                        cli.setFamilyName(cursor.getString(4));
                        cli.setPrefixName(cursor.getString(5));
                        cli.setMiddleName(cursor.getString(6));
                        cli.setSuffixName(cursor.getString(7));
                    } else if ("vnd.android.cursor.item/organization".equals(mimetype)) {
                        if (OrganizationListCount == 0) {
                            OrganizationList = new ArrayList<Organization>();
                        }
                        Organization org = null;
                        // Organization: data1 company, data2 type, data3 custom label and data4
                        // position sit at indices 2 to 5; the two constructors take these values
                        // in different orders.
                        if (cursor.getInt(3) == 0) {
                            org = new Organization(rawcontact_id, Id, cursor.getString(2), cursor.getString(5), cursor.getString(4));
                        } else {
                            org = new Organization(rawcontact_id, Id, cursor.getInt(3), cursor.getString(2), cursor.getString(5));
                        }
                        OrganizationList.add(org);
                    } else if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
                        if (PhoneListCount == 0) {
                            PhoneList = new ArrayList<Phone>();
                        }
                        Phone phone = null;
                        if (cursor.getInt(3) == 0) {
                            phone = new Phone(rawcontact_id, Id, cursor.getString(2), cursor.getString(4));
                        } else {
                            phone = new Phone(rawcontact_id, Id, cursor.getInt(3), cursor.getString(2));
                        }
                        PhoneList.add(phone);
                    } else if ("vnd.android.cursor.item/postal-address_v2".equals(mimetype)) {
                        if (AddressesListCount == 0) {
                            AddressesList = new ArrayList<Address>();
                        }
                        Address address = null;
                        // Address: the custom-label form passes data1, then the values at indices
                        // 11, 9, 8, 5, 6 and 10, then the label from data3. The typed form passes
                        // the type first and the same address values without a label.
                        if (cursor.getInt(3) == 0) {
                            address = new Address(rawcontact_id, Id, cursor.getString(2), cursor.getString(11), cursor.getString(9), cursor.getString(8), cursor.getString(5), cursor.getString(6), cursor.getString(10), cursor.getString(4));
                        } else {
                            address = new Address(rawcontact_id, Id, cursor.getInt(3), cursor.getString(2), cursor.getString(11), cursor.getString(9), cursor.getString(8), cursor.getString(5), cursor.getString(6), cursor.getString(10));
                        }
                        AddressesList.add(address);
                    } else if ("vnd.android.cursor.item/email_v2".equals(mimetype)) {
                        if (EmailListCount == 0) {
                            EmailList = new ArrayList<Email>();
                        }
                        Email email = null;
                        if (cursor.getInt(3) == 0) {
                            email = new Email(rawcontact_id, Id, cursor.getString(2), cursor.getString(4));
                        } else {
                            email = new Email(rawcontact_id, Id, cursor.getInt(3), cursor.getString(2));
                        }
                        EmailList.add(email);
                    } else if ("vnd.android.cursor.item/im".equals(mimetype)) {
                        if (ImAddressesListCount == 0) {
                            ImAddressesList = new ArrayList<IM>();
                        }
                        IM im = null;
                        // im: index 6 is data5 and index 7 is data6; -1 in data5 selects the
                        // custom constructor with data6 as its label.
                        if (-1 == cursor.getInt(6)) {
                            im = new IM(rawcontact_id, Id, cursor.getString(2), cursor.getString(7));
                        } else {
                            im = new IM(rawcontact_id, Id, cursor.getInt(6), cursor.getString(2));
                        }
                        ImAddressesList.add(im);
                    } else if ("vnd.android.cursor.item/note".equals(mimetype)) {
                        if (NotesListCount == 0) {
                            NotesList = new ArrayList<Note>();
                        }
                        Note note = null;
                        // A note row's data3 is passed on only when it is present.
                        if (cursor.getString(4) != null) {
                            note = new Note(rawcontact_id, Id, cursor.getString(2), cursor.getString(4));
                        } else {
                            note = new Note(rawcontact_id, Id, cursor.getString(2));
                        }
                        NotesList.add(note);
                    } else if ("vnd.android.cursor.item/website".equals(mimetype)) {
                        cli.setWebsite(cursor.getString(2));
                    } else if ("vnd.android.cursor.item/nickname".equals(mimetype)) {
                        cli.setNickName(cursor.getString(2));
                    } else if (CCID.equals(mimetype)) {
                        cli.setCcid(cursor.getString(2));
                    }
                    if (EventList != null) {
                        cli.addEventList(EventList);
                    }
                    if (GroupMemberShipList != null) {
                        cli.addGroupMemberShipList(GroupMemberShipList);
                    }
                    if (EmailList != null) {
                        cli.addEmailList(EmailList);
                    }
                    if (AddressesList != null) {
                        cli.addAddressesList(AddressesList);
                    }
                    if (ImAddressesList != null) {
                        cli.addImAddressesList(ImAddressesList);
                    }
                    if (OrganizationList != null) {
                        cli.addOrganizationList(OrganizationList);
                    }
                    if (PhoneList != null) {
                        cli.addPhoneList(PhoneList);
                    }
                    if (NotesList != null) {
                        cli.addNotesList(NotesList);
                    }
                    // The final row never meets a changing id, so the contact being built is added
                    // here.
                    if (cursor.getPosition() == cursor.getCount() - 1) {
                        cl.add(cli);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cl;
    }

    /**
     * Shared by getContactsList and getContract, whose mimetype branches read the generic data
     * columns by these indices. Inserting or reordering an entry shifts every index those branches
     * use.
     */
    private String[] projection_getContract = { "_id", // 0
            "mimetype", // 1
            "data1", // 2
            "data2", // 3
            "data3", // 4
            "data4", // 5
            "data5", // 6
            "data6", // 7
            "data7", // 8
            "data8", // 9
            "data9", // 10
            "data10", // 11
            "data11", // 12
            "data15", // 13
            "raw_contact_id" // 14
    };

    /**
     * Reads the SIM phone book from the icc/adn provider, sorted by name with localized collation.
     * Columns are found by name, and the emails column is read only when the cursor has at least
     * four columns. Each entry becomes a SimpleContact with a name, at most one phone built with
     * type value 2 and at most one email built with type value 1, and no row ids. Returns null
     * when nothing is found or on failure.
     */
    public ArrayList<SimpleContact> getSIMContacts() {
        Cursor mCursor = null;
        Uri uriSIM = Uri.parse("content://icc/adn");

        String sortOrder = "name COLLATE LOCALIZED ASC";

        ArrayList<SimpleContact> contacts = null;

        try {
            mCursor = cr.query(uriSIM, null, null, null, sortOrder);
            if (mCursor != null && mCursor.getCount() > 0) {
                contacts = new ArrayList<SimpleContact>();
                while (mCursor.moveToNext()) {
                    int nameFieldColumnIndex = mCursor.getColumnIndex("name");
                    String name = mCursor.getString(nameFieldColumnIndex);

                    int numberFieldColumnIndex = mCursor.getColumnIndex("number");
                    String phoneNum = mCursor.getString(numberFieldColumnIndex);
                    String emailnum = null;
                    if (mCursor.getColumnCount() >= 4) {
                        int emailsFieldColumnIndex = mCursor.getColumnIndex("emails");
                        emailnum = mCursor.getString(emailsFieldColumnIndex);
                    }
                    SimpleContact contact = new SimpleContact();
                    contact.setName(name);
                    // A null number means no phone is added; a blank email is likewise dropped.
                    if (phoneNum != null) {
                        Phone phone = new Phone(2, phoneNum);
                        contact.addPhone(phone);
                    }
                    if (emailnum != null && emailnum.trim().length() > 0) {
                        Email email = new Email(1, emailnum);
                        contact.addEmail(email);
                    }
                    contacts.add(contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return contacts;
    }

    /**
     * Compares a SIM entry with a phone contact. Names must be exactly equal, and the SIM entry's
     * first phone must equal one of the contact's phones after formatting. Its first email must
     * equal one of the contact's emails. A SIM entry lacking phone or email passes that check, so
     * 'Ann' with neither matches every contact named 'Ann'. simContact must not be null.
     */
    public boolean checkSIMContactEqual(SimpleContact simContact, SimpleContact contact) {
        if (contact == null) return false;
        String name = simContact.getName();
        String phone = null;
        List<Phone> phones = simContact.getPhoneList();
        if (phones != null && phones.size() > 0) {
            phone = phones.get(0).getPhoneNum();
        }
        String email = null;
        List<Email> emails = simContact.getEmaiList();
        if (emails != null && emails.size() > 0) {
            email = emails.get(0).getAddress();
        }
        return (name != null && name.equals(contact.getName()) && checkPhoneEqual(contact.getPhoneList(), phone) && checkEmailEqual(contact.getEmaiList(),
                email));
    }

    /**
     * Passes contact to select as the Predicate and returns the id of the first list element it
     * accepts. Returns -1 when the list is empty or nothing matches; simpleContacts must not be
     * null.
     */
    public long getCollection(List<SimpleContact> simpleContacts, SimpleContact contact) {
        long simContactId = -1;
        if (simpleContacts.size() == 0) {
            return simContactId;
        }
        SimpleContact simpleContact = (SimpleContact) select(simpleContacts, contact);
        if (simpleContact != null) {
            simContactId = simpleContact.getId();
        }
        return simContactId;
    }

    /**
     * Linear search: returns the first element the predicate accepts, or null when either argument
     * is null or nothing matches. Elements are cast to Predicate as they are read, so every
     * element of the collection must implement it.
     */
    public Object select(Collection inputCollection, Predicate predicate) {
        if (inputCollection != null && predicate != null) {
            Iterator<Predicate> iter = inputCollection.iterator();

            Predicate item;
            do {
                if (!iter.hasNext()) {
                    return null;
                }

                item = iter.next();
            } while (!predicate.evaluate(item));

            return item;
        } else {
            return null;
        }
    }

    // 沒有號碼時視為相同
    private boolean checkPhoneEqual(List<Phone> list, String phoneNum) {
        // Both sides go through TextUtil.formatPhone before String.equals. When a number is given
        // but the contact has no phones, the result is false.
        if (phoneNum == null) return true;
        if (list == null || list.size() <= 0) return false;
        String num = TextUtil.formatPhone(phoneNum);
        String ph;
        for (Phone p : list) {
            ph = TextUtil.formatPhone(p.getPhoneNum());
            if (num.equals(ph)) {
                return true;
            }
        }
        return false;
    }

    // 沒有郵箱時視為相同
    private boolean checkEmailEqual(List<Email> list, String address) {
        // A blank address counts as absent. Comparison is exact String.equals, so two addresses
        // that differ only in case are unequal, and a contact with no emails fails when the SIM
        // entry has one.
        if (address == null || address.trim().equals("")) return true;
        if (list == null || list.size() <= 0) return false;
        for (Email e : list) {
            if (address.equals(e.getAddress())) {
                return true;
            }
        }
        return false;
    }

    public long getRawContractId(long contact_id) throws ContactsException {
        // Maps an aggregate contact_id to a raw contact by reading raw_contact_id from that
        // contact's Data rows, ordered by mimetype, and taking the first. Returns 0 when nothing
        // matches, unlike the -1 used by getRawContactId and queryRawContactIdByCCID.
        long rawContractId = 0;
        Cursor cursor = null;
        String where = "contact_id = " + contact_id;
        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection_getRawContractId, where, null, "mimetype");
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                rawContractId = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rawContractId;
    }

    private String[] projection_getRawContractId = { "raw_contact_id" // 0
    };

    // 获取联系人信息
    public Contact getContract(long rawcontact_id) throws ContactsException {
        // Loads every Data row of one raw contact, ordered by mimetype, into a Contact. It uses
        // the same column layout and per-mimetype branches as getContactsList, except that the
        // name row fills only the display name. Returns null when the raw contact has no rows;
        // failures become ContactsException.
        Cursor cursor = null;
        String where = "raw_contact_id = ?";
        Contact cli = null;
        Uri uri = ContactsContract.Data.CONTENT_URI;

        try {
            cursor = cr.query(uri, projection_getContract, where, new String[] {
                    rawcontact_id + "",
            }, "mimetype");
            if (cursor != null && cursor.getCount() > 0) {
                cli = new Contact();
                cli.setId(rawcontact_id);
                while (cursor.moveToNext()) {
                    long Id = cursor.getLong(0); // _id
                    String mimetype = cursor.getString(1); // mimetype

                    // 初始化List<Event>类型
                    int EventListCount = 0;
                    // Reset on every row, as in getContactsList, so each list handed to the
                    // contact holds one item.
                    ArrayList<Event> EventList = null;
                    // 初始化List<GroupMemberShip>类型
                    int GroupMemberShipListCount = 0;
                    ArrayList<GroupMemberShip> GroupMemberShipList = null;
                    // 初始化List<Organization>类型
                    int OrganizationListCount = 0;
                    ArrayList<Organization> OrganizationList = null;
                    // 初始化List<Phone>类型
                    int PhoneListCount = 0;
                    ArrayList<Phone> PhoneList = null;
                    // 初始化List<Address>类型
                    int AddressesListCount = 0;
                    ArrayList<Address> AddressesList = null;
                    // 初始化List<Email>类型
                    int EmailListCount = 0;
                    ArrayList<Email> EmailList = null;
                    // 初始化List<IM>类型
                    int ImAddressesListCount = 0;
                    ArrayList<IM> ImAddressesList = null;
                    // 初始化List<Note>类型
                    int NotesListCount = 0;
                    ArrayList<Note> NotesList = null;
                    if ("vnd.android.cursor.item/contact_event".equals(mimetype)) {
                        if (EventListCount == 0) {
                            EventList = new ArrayList<Event>();
                        }
                        Event event = null;
                        if (cursor.getInt(3) == 0) {
                            event = new Event(rawcontact_id, Id, cursor.getString(2), cursor.getString(4));
                        } else {
                            event = new Event(rawcontact_id, Id, cursor.getInt(3), cursor.getString(2));
                        }
                        EventList.add(event);
                    } else if ("vnd.android.cursor.item/group_membership".equals(mimetype)) {
                        if (GroupMemberShipListCount == 0) {
                            GroupMemberShipList = new ArrayList<GroupMemberShip>();
                        }
                        GroupMemberShip gm = new GroupMemberShip(rawcontact_id, Id, cursor.getString(2));
                        GroupMemberShipList.add(gm);
                    } else if ("vnd.android.cursor.item/photo".equals(mimetype)) {
                        byte[] b = cursor.getBlob(13);
                        if (b != null && b.length > 20480) {
                            cli.setIcon(PhotoCompressUtil.compressBitmapBytes(b));
                        } else {
                            cli.setIcon(b);
                        }
                    } else if ("vnd.android.cursor.item/name".equals(mimetype)) {
                        cli.setDisplayName(cursor.getString(2));
                    } else if ("vnd.android.cursor.item/organization".equals(mimetype)) {
                        if (OrganizationListCount == 0) {
                            OrganizationList = new ArrayList<Organization>();
                        }
                        Organization org = null;
                        if (cursor.getInt(3) == 0) {
                            org = new Organization(rawcontact_id, Id, cursor.getString(2), cursor.getString(5), cursor.getString(4));
                        } else {
                            org = new Organization(rawcontact_id, Id, cursor.getInt(3), cursor.getString(2), cursor.getString(5));
                        }
                        OrganizationList.add(org);
                    } else if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
                        if (PhoneListCount == 0) {
                            PhoneList = new ArrayList<Phone>();
                        }
                        Phone phone = null;
                        if (cursor.getInt(3) == 0) {
                            phone = new Phone(rawcontact_id, Id, cursor.getString(2), cursor.getString(4));
                        } else {
                            phone = new Phone(rawcontact_id, Id, cursor.getInt(3), cursor.getString(2));
                        }
                        PhoneList.add(phone);
                    } else if ("vnd.android.cursor.item/postal-address_v2".equals(mimetype)) {
                        if (AddressesListCount == 0) {
                            AddressesList = new ArrayList<Address>();
                        }
                        Address address = null;
                        if (cursor.getInt(3) == 0) {
                            address = new Address(rawcontact_id, Id, cursor.getString(2), cursor.getString(11), cursor.getString(9), cursor.getString(8), cursor.getString(5), cursor.getString(6), cursor.getString(10), cursor.getString(4));
                        } else {
                            address = new Address(rawcontact_id, Id, cursor.getInt(3), cursor.getString(2), cursor.getString(11), cursor.getString(9), cursor.getString(8), cursor.getString(5), cursor.getString(6), cursor.getString(10));
                        }
                        AddressesList.add(address);
                    } else if ("vnd.android.cursor.item/email_v2".equals(mimetype)) {
                        if (EmailListCount == 0) {
                            EmailList = new ArrayList<Email>();
                        }
                        Email email = null;
                        if (cursor.getInt(3) == 0) {
                            email = new Email(rawcontact_id, Id, cursor.getString(2), cursor.getString(4));
                        } else {
                            email = new Email(rawcontact_id, Id, cursor.getInt(3), cursor.getString(2));
                        }
                        EmailList.add(email);
                    } else if ("vnd.android.cursor.item/im".equals(mimetype)) {
                        if (ImAddressesListCount == 0) {
                            ImAddressesList = new ArrayList<IM>();
                        }
                        IM im = null;
                        if (-1 == cursor.getInt(6)) {
                            im = new IM(rawcontact_id, Id, cursor.getString(2), cursor.getString(7));
                        } else {
                            im = new IM(rawcontact_id, Id, cursor.getInt(6), cursor.getString(2));
                        }
                        ImAddressesList.add(im);
                    } else if ("vnd.android.cursor.item/note".equals(mimetype)) {
                        if (NotesListCount == 0) {
                            NotesList = new ArrayList<Note>();
                        }
                        Note note = null;
                        if (cursor.getString(4) != null) {
                            note = new Note(rawcontact_id, Id, cursor.getString(2), cursor.getString(4));
                        } else {
                            note = new Note(rawcontact_id, Id, cursor.getString(2));
                        }
                        NotesList.add(note);
                    } else if ("vnd.android.cursor.item/website".equals(mimetype)) {
                        cli.setWebsite(cursor.getString(2));
                    } else if ("vnd.android.cursor.item/nickname".equals(mimetype)) {
                        cli.setNickName(cursor.getString(2));
                    } else if (CCID.equals(mimetype)) {
                        cli.setCcid(cursor.getString(2));
                    }
                    if (EventList != null) {
                        cli.addEventList(EventList);
                    }
                    if (GroupMemberShipList != null) {
                        cli.addGroupMemberShipList(GroupMemberShipList);
                    }
                    if (EmailList != null) {
                        cli.addEmailList(EmailList);
                    }
                    if (AddressesList != null) {
                        cli.addAddressesList(AddressesList);
                    }
                    if (ImAddressesList != null) {
                        cli.addImAddressesList(ImAddressesList);
                    }
                    if (OrganizationList != null) {
                        cli.addOrganizationList(OrganizationList);
                    }
                    if (PhoneList != null) {
                        cli.addPhoneList(PhoneList);
                    }
                    if (NotesList != null) {
                        cli.addNotesList(NotesList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cli;
    }

    // 删除单个联系人
    public int deleteContacts(long RawContactsId) throws ContactsException {
        // Deletes the RawContacts row with this _id and returns the provider's count of affected
        // rows, 0 when the id is unknown.
        try {
            Uri mLookupUri = ContactsContract.RawContacts.CONTENT_URI;
            String where = "_id = " + RawContactsId;
            return cr.delete(mLookupUri, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        }
    }

    public long queryRawContactIdByCCID(String ccid) {
        // Looks up the raw contact owning a CCID value. The selection tests data1 alone, with no
        // mimetype condition, so the first row returned of any kind whose data1 equals the value
        // decides the result. Returns -1 when nothing matches or the query fails.
        long rawContractId = -1;
        Cursor cursor = null;
        String where = "data1 = ?";
        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection_getRawContractId, where, new String[] { ccid }, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                rawContractId = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rawContractId;
    }

    public void addBatchContacts(List<Contact> contacts) throws ContactsException {
        // Builds one operation list for all contacts and applies it with a single applyBatch. Each
        // contact starts with a RawContacts insert. Its position in the list,
        // rawContactInsertIndex, feeds withValueBackReference, so each following data insert gets
        // the raw id produced by that insert. Example: a contact with a name and two phones
        // occupies operations 0 to 3, and the next contact's raw insert is operation 4.
        ArrayList<ContentProviderOperation> ops = null;
        try {
            ops = new ArrayList<ContentProviderOperation>();
            for (Contact contact : contacts) {
                int rawContactInsertIndex = ops.size();
                // account_type and account_name are put as null explicitly, unlike addContacts,
                // which takes them from acc.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("account_type", null).withValue("account_name", null).build());
                // withYieldAllowed marks a point where the provider may yield during the batch; it
                // is set on the name insert and on each email insert.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContactInsertIndex).withValue("mimetype", "vnd.android.cursor.item/name")
                        .withValue("data1", contact.getDisplayName()).withValue("data3", contact.getFamilyName()).withValue("data2", contact.getName())
                        .withValue("data4", contact.getPrefixName()).withValue("data5", contact.getMiddleName()).withValue("data6", contact.getSuffixName())
                        .withYieldAllowed(true).build());
                // The CCID row is written only when the contact already carries one; addContacts
                // generates one instead.
                if (contact.getCcid() != null) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                    builder.withValueBackReference("raw_contact_id", rawContactInsertIndex).withValue("mimetype", CCID).withValue("data1", contact.getCcid());
                    ops.add(builder.build());
                }
                if (contact.getIcon() != null) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                    builder.withValueBackReference("raw_contact_id", rawContactInsertIndex).withValue("mimetype", "vnd.android.cursor.item/photo").withValue("data15", contact.getIcon());
                    ops.add(builder.build());
                }
                // 添加多個號碼
                List<Phone> phoneList = contact.getPhoneList();
                if (phoneList != null) {
                    for (Phone phone : phoneList) {
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        // data2 holds the type; data3 is added only for a non-null custom label.
                        builder.withValueBackReference("raw_contact_id", rawContactInsertIndex).withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", phone.getPhoneNum()).withValue("data2",
                                phone.getType());
                        if (phone.getCustomLabel() != null) {
                            builder.withValue("data3", phone.getCustomLabel());
                        }
                        ops.add(builder.build());
                    }
                }
                // 添加多個郵箱
                List<Email> emailList = contact.getEmailList();
                if (emailList != null) {
                    for (Email email : emailList) {
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference("raw_contact_id", rawContactInsertIndex).withValue("mimetype", "vnd.android.cursor.item/email_v2").withValue("data1", email.getAddress()).withValue("data2",
                                email.getType()).withYieldAllowed(true);
                        if (email.getCustomLabel() != null) {
                            builder.withValue("data3", email.getCustomLabel());
                        }
                        ops.add(builder.build());
                    }
                }
                // 添加分組
                List<GroupMemberShip> memberShips = contact.getGroupMemberShipList();
                if (memberShips != null) {
                    for (GroupMemberShip membership : memberShips) {
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference("raw_contact_id", rawContactInsertIndex).withValue("mimetype", "vnd.android.cursor.item/group_membership").withValue("data1",
                                membership.getGroupId());
                        ops.add(builder.build());
                    }
                }
                // 添加im信息
                List<IM> imList = contact.getImAddressesList();
                if (imList != null) {
                    for (IM im : imList) {
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference("raw_contact_id", rawContactInsertIndex).withValue("mimetype", "vnd.android.cursor.item/im").withValue("data1", im.getImCode()).withValue("data5",
                                im.getType());
                        if (im.getCustomLabel() != null) {
                            builder.withValue("data6", im.getCustomLabel());
                        }
                        ops.add(builder.build());
                    }
                }
                // 添加備註
                List<Note> notesList = contact.getNotesList();
                if (notesList != null) {
                    for (Note note : notesList) {
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContactInsertIndex)
                                .withValue("mimetype", "vnd.android.cursor.item/note").withValue("data1", note.getNote()).build());
                    }
                }
                // 添加公司
                List<Organization> organizationList = contact.getOrganizationList();
                if (organizationList != null) {
                    for (Organization organization : organizationList) {
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        // Company goes to data1, position to data4, type to data2 and an optional
                        // label to data3.
                        builder.withValueBackReference("raw_contact_id", rawContactInsertIndex).withValue("mimetype", "vnd.android.cursor.item/organization").withValue("data1",
                                organization.getCompany()).withValue("data4", organization.getPosition()).withValue("data2", organization.getType());
                        if (organization.getCustomLabel() != null) {
                            builder.withValue("data3", organization.getCustomLabel());
                        }
                        ops.add(builder.build());
                    }
                }
                // 添加地址
                List<Address> addressesList = contact.getAddressesList();
                if (addressesList != null) {
                    for (Address address : addressesList) {
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        // Address columns: data1 formatted, data5 PO box, data7 city, data10
                        // country, data9 postal code, data8 region, data4 street, data2 type. This
                        // is the same layout getAddressList reads.
                        builder.withValueBackReference("raw_contact_id", rawContactInsertIndex).withValue("mimetype", "vnd.android.cursor.item/postal-address_v2").withValue("data1",
                                address.getFormattedAddress()).withValue("data5", address.getPoBox()).withValue("data7", address.getCity()).withValue("data10",
                                address.getCountry()).withValue("data9", address.getPostalCode()).withValue("data8", address.getRegion()).withValue(
                                "data4", address.getStreet()).withValue("data2", address.getType());
                        if (address.getCustomLabel() != null) {
                            builder.withValue("data3", address.getCustomLabel());
                        }
                        ops.add(builder.build());
                    }
                }
                // 添加日期
                List<Event> eventList = contact.getEventList();
                if (eventList != null) {
                    for (Event event : eventList) {
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        // Event dates pass through DateUtil.formatSpecifyDate here, while addEvent
                        // stores event.getDate() as given.
                        builder.withValueBackReference("raw_contact_id", rawContactInsertIndex).withValue("data2", event.getType()).withValue("mimetype", "vnd.android.cursor.item/contact_event").withValue("data1",
                                DateUtil.formatSpecifyDate(event.getDate()));
                        if (event.getCustomLabel() != null) {
                            builder.withValue("data3", event.getCustomLabel());
                        }
                        ops.add(builder.build());
                    }
                }
            }
            // Nothing reaches the provider before this call, so if building any operation throws,
            // no contact from the list is inserted.
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            throw new ContactsException(e);
        } finally {
            // Clearing in finally drops the operations whether or not the batch succeeded.
            if (ops != null) {
                ops.clear();
            }
        }
    }

    // 添加联系人
    public long addContacts(Contact contact) throws ContactsException {
        // Inserts one raw contact, then each kind of data through separate inserts, and returns
        // the new raw id, or -1 for a null contact or a null insert URI. The steps are separate
        // calls rather than a batch, so a failure part-way leaves the rows already written and is
        // rethrown as ContactsException. Every contact added here also gets a CCID row.
        if (contact == null) return -1;
        ContentValues values = new ContentValues();
        // The first acc entry supplies account type and name; without it the raw contact has no
        // account values.
        if (acc != null && acc.size() > 0) {
            values.put("account_type", acc.get(0)[0]);
            values.put("account_name", acc.get(0)[1]);
        }
        try {
            Uri ins_uri = cr.insert(ContactsContract.RawContacts.CONTENT_URI, values);
            if (ins_uri == null) {
                return -1;
            }
            // parseId reads the trailing numeric segment of the returned URI.
            long rawcontact_id = ContentUris.parseId(ins_uri);
            // setName, setNickName and setIcon do nothing for null values, and each add method
            // returns at once for a null list, so absent fields are simply skipped.
            setName(rawcontact_id, contact.getDisplayName());
            setNickName(rawcontact_id, contact.getNickName());
            addPhone(rawcontact_id, contact.getPhoneList());
            addAddress(rawcontact_id, contact.getAddressesList());
            addEmail(rawcontact_id, contact.getEmailList());
            addIM(rawcontact_id, contact.getImAddressesList());
            addOrganization(rawcontact_id, contact.getOrganizationList());
            addNote(rawcontact_id, contact.getNotesList());
            addEvent(rawcontact_id, contact.getEventList());
            setIcon(rawcontact_id, contact.getIcon());
            // The CCID is the text from DateUtil.getDefaultFormat() followed by the raw id, so raw
            // id 42 gives that text with 42 appended. Raw ids are unique, so two inserts made at
            // the same moment still get distinct identifiers.
            String ccid = DateUtil.getDefaultFormat() + rawcontact_id;
            addData(rawcontact_id, CCID, ccid);
            addGroupMemberShip(rawcontact_id, contact.getGroupMemberShipList());
            return rawcontact_id;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    public long addSIMContacts(Contact contact) throws ContactsException {
        // Same flow as addContacts, limited to name, phones, emails and a generated CCID. For a
        // non-null contact the finally block calls contact.released() on success, on a null insert
        // URI and on failure, so the caller must not read the contact afterwards.
        if (contact == null) return -1;
        ContentValues values = new ContentValues();
        if (acc != null && acc.size() > 0) {
            values.put("account_type", acc.get(0)[0]);
            values.put("account_name", acc.get(0)[1]);
        }

        try {
            Uri ins_uri = cr.insert(ContactsContract.RawContacts.CONTENT_URI, values);
            if (ins_uri == null) {
                return -1;
            }
            long rawcontact_id = ContentUris.parseId(ins_uri);
            setName(rawcontact_id, contact.getDisplayName());
            addPhone(rawcontact_id, contact.getPhoneList());
            addEmail(rawcontact_id, contact.getEmailList());
            String ccid = DateUtil.getDefaultFormat() + rawcontact_id;
            addData(rawcontact_id, CCID, ccid);
            return rawcontact_id;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
            contact.released();
        }
    }

    // 更新联系人 操作類型：3 刪除，2 添加，1 更新

    public void updateContacts(Contact contact) throws ContactsException {

        // Applies per-item edits. For each kind of data, every non-null item's operate code picks
        // delete by Data _id, insert under the item's own raw contact id, or update by _id; any
        // other code is ignored. Each processed list is then cleared. Icon, ringtone, display name
        // and nickname are written only when the contact's id is positive. An exception stops the
        // remaining steps and skips the final release.
        List<Phone> phoneList = contact.getPhoneList();
        if (phoneList != null) {
            for (int i = 0; i < phoneList.size(); i++) {
                Phone phone = phoneList.get(i);
                if (phone == null) continue;
                int operate = phone.getOperate();
                if (operate == 3) {
                    deleteData(phone.getId());
                } else if (operate == 2) {
                    // Inserts use the item's getrawContactId, not contact.getId().
                    addPhone(phone.getrawContactId(), phone);
                } else if (operate == 1) {
                    updatePhone(phone);
                }
            }
            // Clearing empties the very list object the contact returned from getPhoneList.
            phoneList.clear();
        }
        List<Address> AddressList = contact.getAddressesList();
        if (AddressList != null) {
            for (int i = 0; i < AddressList.size(); i++) {
                Address address = AddressList.get(i);
                if (address == null) continue;
                int operate = address.getOperate();
                if (operate == 3) {
                    deleteData(address.getId());
                } else if (operate == 2) {
                    addAddress(address.getrawContactId(), address);
                } else if (operate == 1) {
                    updateAddress(address);
                }
            }
            AddressList.clear();
        }
        List<Email> EmailList = contact.getEmailList();
        if (EmailList != null) {
            for (int i = 0; i < EmailList.size(); i++) {
                Email email = EmailList.get(i);
                if (email == null) continue;
                int operate = email.getOperate();
                if (operate == 3) {
                    deleteData(email.getId());
                } else if (operate == 2) {
                    addEmail(email.getrawContactId(), email);
                } else if (operate == 1) {
                    updateEmail(email);
                }
            }
            EmailList.clear();
        }
        List<Event> EventList = contact.getEventList();
        if (EventList != null) {
            for (int i = 0; i < EventList.size(); i++) {
                Event event = EventList.get(i);
                if (event == null) continue;
                int operate = event.getOperate();
                if (operate == 3) {
                    deleteData(event.getId());
                } else if (operate == 2) {
                    addEvent(event.getrawContactId(), event);
                } else if (operate == 1) {
                    updateEvent(event);
                }
            }
            EventList.clear();
        }

        List<GroupMemberShip> GroupMemberShipList = contact.getGroupMemberShipList();
        if (GroupMemberShipList != null) {
            for (int i = 0; i < GroupMemberShipList.size(); i++) {
                GroupMemberShip gm = GroupMemberShipList.get(i);
                if (gm == null) continue;
                int operate = gm.getOperate();
                if (operate == 3) {
                    deleteData(gm.getId());
                } else if (operate == 2) {
                    addGroupMemberShip(gm.getrawContactId(), gm);
                } else if (operate == 1) {
                    updateGroupMemberShip(gm);
                }
            }
            GroupMemberShipList.clear();
        }
        List<Note> NotesList = contact.getNotesList();
        if (NotesList != null) {
            for (int i = 0; i < NotesList.size(); i++) {
                Note note = NotesList.get(i);
                if (note == null) continue;
                int operate = note.getOperate();
                if (operate == 3) {
                    deleteData(note.getId());
                } else if (operate == 2) {
                    addNote(note.getrawContactId(), note);
                } else if (operate == 1) {
                    updateNote(note);
                }
            }
            NotesList.clear();
        }
        List<Organization> organizationList = contact.getOrganizationList();
        if (organizationList != null) {
            for (int i = 0; i < organizationList.size(); i++) {
                Organization org = organizationList.get(i);
                if (org == null) continue;
                int operate = org.getOperate();
                if (operate == 3) {
                    deleteData(org.getId());
                } else if (operate == 2) {
                    addOrganization(org.getrawContactId(), org);
                } else if (operate == 1) {
                    updateOrganization(org);
                }
            }
            organizationList.clear();
        }
        List<IM> imAddressesList = contact.getImAddressesList();
        if (imAddressesList != null) {
            for (int i = 0; i < imAddressesList.size(); i++) {
                IM im = imAddressesList.get(i);
                if (im == null) continue;
                int operate = im.getOperate();
                if (operate == 3) {
                    deleteData(im.getId());
                } else if (operate == 2) {
                    addIM(im.getrawContactId(), im);
                } else if (operate == 1) {
                    updateIM(im);
                }
            }
            imAddressesList.clear();
        }
        long cId = contact.getId();
        if (cId > 0) {
            // setIcon, setName and setNickName insert the row when it is absent and ignore nulls;
            // setRingTone updates the RawContacts row itself.
            setIcon(cId, contact.getIcon());
            setRingTone(cId, contact.getRingTone());
            setName(cId, contact.getDisplayName());
            setNickName(cId, contact.getNickName());
        }
        // Releases the contact once every list and field has been applied.
        contact.released();
    }

    // 获取电话列表
    private String[] projection_getPhoneList = { "data1", "data2", "data3", "_id" };

    public List<Phone> getPhoneList(long rawCId) throws ContactsException {
        // Reads the phone rows of one raw contact through the Phone content URI, which limits rows
        // to the phone mimetype. Columns are data1 number, data2 type, data3 label and _id, and a
        // type of 0 selects the custom-label constructor. Returns null when there are no rows.
        Cursor cursor = null;
        List<Phone> al = null;
        String where = "raw_contact_id=?";
        try {
            cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection_getPhoneList, where, new String[] {
                    "" + rawCId,
            }, null);
            while (cursor.moveToNext()) {
                if (al == null) {
                    al = new ArrayList<Phone>();
                }
                String num = cursor.getString(0);
                int type = cursor.getInt(1);
                long id = cursor.getLong(3);
                Phone phone = null;
                if (type == 0) {
                    String customLabel = cursor.getString(2);
                    phone = new Phone(rawCId, id, num, customLabel);
                } else {
                    phone = new Phone(rawCId, id, type, num);
                }
                al.add(phone);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return al;
    }

    // 获取地址列表
    public List<Address> getAddressList(long rawCId) throws ContactsException {
        // Reads the postal-address rows of one raw contact at the positions in
        // projection_getAddressList. Type 0 takes the label from data3; otherwise no label is
        // read. Returns null when there are none.
        Cursor cursor = null;
        List<Address> al = null;
        String Where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?";
        String WhereParams[] = { rawCId + "", "vnd.android.cursor.item/postal-address_v2" };
        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection_getAddressList, Where, WhereParams, null);
            while (cursor.moveToNext()) {
                if (al == null) {
                    al = new ArrayList<Address>();
                }
                String formattedAddress = cursor.getString(0);
                String poBox = cursor.getString(1);
                String street = cursor.getString(2);
                String city = cursor.getString(3);
                String region = cursor.getString(4);
                String postalCode = cursor.getString(5);
                String country = cursor.getString(6);
                int type = cursor.getInt(7);
                long id = cursor.getLong(9);
                Address address = null;
                if (type == 0) {
                    String customLabel = cursor.getString(8);
                    address = new Address(rawCId, id, formattedAddress, poBox, street, city, region, postalCode, country, customLabel);
                } else {
                    address = new Address(rawCId, id, type, formattedAddress, poBox, street, city, region, postalCode, country);
                }
                al.add(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return al;

    }

    private String[] projection_getAddressList = { "data1", // 0 formatted address
            "data5", // 1 po box
            "data4", // 2 street
            "data7", // 3 city
            "data8", // 4 region
            "data9", // 5 postcode
            "data10", // 6 country
            "data2", // 7 type
            "data3", // 8 label
            "_id" // 9
    };

    // 获取邮件列表
    public List<Email> getEmailList(long rawCId) throws ContactsException {
        // Reads email rows through the Email content URI; a data2 of 0 takes the custom label from
        // data3. Returns null when there are none.
        Cursor cursor = null;
        List<Email> al = null;
        String where = "raw_contact_id = ?";
        try {
            cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection_getEmailList, where, new String[] {
                    rawCId + "",
            }, null);

            while (cursor.moveToNext()) {
                if (al == null) {
                    al = new ArrayList<Email>();
                }
                String emailAddress = cursor.getString(0);
                int emailType = cursor.getInt(1);
                long id = cursor.getLong(3);
                Email email = null;

                if (emailType == 0) {
                    String emailCustomLabel = cursor.getString(2);
                    email = new Email(rawCId, id, emailAddress, emailCustomLabel);
                } else {
                    email = new Email(rawCId, id, emailType, emailAddress);
                }
                al.add(email);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return al;
    }

    private String[] projection_getEmailList = { "data1", // 0
            "data2", // 1
            "data3", // 2
            "_id" // 3
    };

    // 获取IM列表
    public List<IM> getImList(long rawCId) throws ContactsException {
        // im rows of one raw contact. Unlike the other kinds, the custom case is data5 equal to
        // -1, with the label in data6.
        Cursor cursor = null;
        List<IM> al = null;
        String Where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?";
        String WhereParams[] = { rawCId + "", "vnd.android.cursor.item/im" };

        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection_getImList, Where, WhereParams, null);
            while (cursor.moveToNext()) {
                if (al == null) {
                    al = new ArrayList<IM>();
                }
                String imCode = cursor.getString(0);
                int imType = cursor.getInt(1);
                long id = cursor.getLong(3);
                IM im = null;

                if (imType == -1) {
                    String imCustomLabel = cursor.getString(2);
                    im = new IM(rawCId, id, imCode, imCustomLabel);
                } else {
                    im = new IM(rawCId, id, imType, imCode);
                }
                al.add(im);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return al;
    }

    /**
     * Order matters: getImList reads data1 at 0, data5 at 1, data6 at 2 and _id at 3.
     */
    private String[] projection_getImList = { "data1", // 0
            "data5", // 1
            "data6", // 2
            "_id" // 3
    };

    // 获取组织链表
    public List<Organization> getOrganizationList(long rawCId) throws ContactsException {
        // Organization rows: company from data1, type from data2 and position from data4, plus a
        // label from data3 for type 0. The row _id is read at index 4.
        Cursor cursor = null;
        List<Organization> al = null;
        String Where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?";
        String WhereParams[] = { rawCId + "", "vnd.android.cursor.item/organization" };
        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection_getOrganizationList, Where, WhereParams, null);
            while (cursor.moveToNext()) {
                if (al == null) {
                    al = new ArrayList<Organization>();
                }
                String company = cursor.getString(0);
                int type = cursor.getInt(1);
                String position = cursor.getString(2);
                long dataId = cursor.getLong(4);
                Organization organization = null;
                if (type == 0) {
                    String customLabel = cursor.getString(3);
                    organization = new Organization(rawCId, dataId, company, position, customLabel);
                } else {
                    organization = new Organization(rawCId, dataId, type, company, position);
                }
                al.add(organization);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return al;

    }

    private String[] projection_getOrganizationList = { "data1", // 0
            "data2", // 1
            "data4", // 2
            "data3", // 3
            "_id" // 4
    };

    // 获取备注信息
    public List<Note> getNoteList(long rawCId) throws ContactsException {
        // Note rows: the text comes from data1 and the row id from _id; data3 is not read here,
        // unlike in the full loaders.
        Cursor cursor = null;
        List<Note> al = null;
        String Where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?";
        String WhereParams[] = { rawCId + "", "vnd.android.cursor.item/note" };
        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection_getNoteList, Where, WhereParams, null);
            while (cursor.moveToNext()) {
                if (al == null) {
                    al = new ArrayList<Note>();
                }
                Note note = new Note(rawCId, cursor.getLong(1), cursor.getString(0));
                al.add(note);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return al;
    }

    private String[] projection_getNoteList = { "data1", // 0
            "_id" // 1
    };

    // 获取日期
    public List<Event> getEventList(long rawCId) throws ContactsException {
        // Event rows are built with the typed constructor from data2 and data1, and a custom label
        // in data3 is not read. Returns null when the query gives no rows.
        Cursor cursor = null;
        List<Event> al = null;
        String Where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?";
        String WhereParams[] = { rawCId + "", "vnd.android.cursor.item/contact_event" };

        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection_getEventList, Where, WhereParams, null);
            if (cursor != null && cursor.getCount() > 0) {
                al = new ArrayList<Event>();
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(0);
                    String date = cursor.getString(1);
                    long id = cursor.getLong(2);
                    Event event = new Event(rawCId, id, type, date);
                    al.add(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return al;
    }

    private String[] projection_getEventList = { "data2", // 0
            "data1", // 1
            "_id" // 2
    };

    // 获取分组MemberShip
    public List<GroupMemberShip> getGroupMembershipList(long rawCId) throws ContactsException {
        // Membership rows hold the group id as text in data1. Returns null when the raw contact is
        // in no group.
        Cursor cursor = null;
        List<GroupMemberShip> al = null;
        String Where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?";
        String WhereParams[] = { rawCId + "", "vnd.android.cursor.item/group_membership" };
        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection_getGroupMembershipList, Where, WhereParams, null);

            if (cursor != null && cursor.getCount() > 0) {
                al = new ArrayList<GroupMemberShip>();
                while (cursor.moveToNext()) {
                    String groupId = cursor.getString(0);
                    long id = cursor.getLong(1);
                    GroupMemberShip gm = new GroupMemberShip(rawCId, id, groupId);
                    al.add(gm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return al;
    }

    private String[] projection_getGroupMembershipList = { "data1", // 0
            "_id" // 1
    };

    // 刪除數據 電話、郵箱、IM、組織、地址...詳細信息
    public int deleteData(long DataId) throws ContactsException {
        // Deletes one Data row by appending its id to the Data URI and returns the number of rows
        // removed, 0 for an unknown id.
        try {
            Uri mLookupUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, DataId);
            return cr.delete(mLookupUri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        }
    }

    // 設置聯繫人姓名
    public int setName(long rawCId, String name) throws ContactsException {
        // Writes the display name as an upsert: it updates data1 of the raw contact's name row
        // and, when no row was updated, inserts one. Returns 0 for a null name, the update count
        // when a row existed, or 1 after an insert. Only data1 is set, so the given and family
        // name columns of an existing row keep their old values.
        if (name == null) return 0;
        int rows = 0;
        ContentValues values = new ContentValues();
        String where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?";
        String WhereParams[] = { rawCId + "", "vnd.android.cursor.item/name" };
        try {
            values.put("data1", name);
            rows = cr.update(ContactsContract.Data.CONTENT_URI, values, where, WhereParams);
            if (rows < 1) {
                // The same ContentValues, already holding data1, is extended with raw_contact_id
                // and mimetype for the insert.
                values.put("raw_contact_id", rawCId);
                values.put("mimetype", "vnd.android.cursor.item/name");
                values.put("data1", name);
                cr.insert(ContactsContract.Data.CONTENT_URI, values);
                rows = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();

            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
        return rows;
    }

    // 設置聯繫人昵稱
    public int setNickName(long rawCId, String nickName) throws ContactsException {
        // Same update-then-insert pattern as setName, applied to the nickname row.
        if (nickName == null) return 0;
        int rows = 0;
        ContentValues values = new ContentValues();
        String where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?";
        String WhereParams[] = { rawCId + "", "vnd.android.cursor.item/nickname" };
        try {
            values.put("data1", nickName);
            rows = cr.update(ContactsContract.Data.CONTENT_URI, values, where, WhereParams);
            if (rows < 1) {
                values.put("raw_contact_id", rawCId);
                values.put("mimetype", "vnd.android.cursor.item/nickname");
                values.put("data1", nickName);
                cr.insert(ContactsContract.Data.CONTENT_URI, values);
                rows = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
        return rows;
    }

    // 添加電話號碼
    public void addPhone(long rawCId, List<Phone> PhoneList) throws ContactsException {
        // Inserts one phone row per non-null entry. A single ContentValues is reused and cleared
        // in finally after each entry, which keeps one phone's custom label out of the next. The
        // first failure throws ContactsException, and rows inserted before it remain.
        if (PhoneList == null) return;
        ContentValues values = new ContentValues();
        for (int i = 0; i < PhoneList.size(); i++) {
            try {
                Phone phone = PhoneList.get(i);
                if (phone != null) {
                    values.put("raw_contact_id", rawCId);
                    values.put("mimetype", "vnd.android.cursor.item/phone_v2");
                    values.put("data1", phone.getPhoneNum());
                    values.put("data2", phone.getType());
                    if (phone.getCustomLabel() != null) {
                        values.put("data3", phone.getCustomLabel());
                    }
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new ContactsException(e);
            } finally {
                if (values != null) {
                    values.clear();
                }
            }
        }
    }

    /**
     * Single-phone insert; updateContacts uses it for phones marked as added.
     */
    public void addPhone(long rawCId, Phone phone) throws ContactsException {
        if (phone == null) return;
        ContentValues values = new ContentValues();
        try {
            values.put("raw_contact_id", rawCId);
            values.put("mimetype", "vnd.android.cursor.item/phone_v2");
            values.put("data1", phone.getPhoneNum());
            values.put("data2", phone.getType());
            if (phone.getCustomLabel() != null) {
                values.put("data3", phone.getCustomLabel());
            }
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    // 添加郵箱
    public void addEmail(long rawCId, List<Email> EmailList) throws ContactsException {
        // Email rows use the same columns as phones: data1 address, data2 type and optional data3
        // label. Values are cleared between entries for the same reason as in addPhone.
        if (EmailList == null) return;
        ContentValues values = new ContentValues();
        for (int i = 0; i < EmailList.size(); i++) {
            try {
                Email email = EmailList.get(i);
                if (email != null) {
                    values.put("raw_contact_id", rawCId);
                    values.put("mimetype", "vnd.android.cursor.item/email_v2");
                    values.put("data1", email.getAddress());
                    values.put("data2", email.getType());
                    if (email.getCustomLabel() != null) {
                        values.put("data3", email.getCustomLabel());
                    }
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new ContactsException(e);
            } finally {
                if (values != null) {
                    values.clear();
                }
            }
        }
    }

    /**
     * Single-email insert used for added items in updateContacts.
     */
    public void addEmail(long rawCId, Email email) throws ContactsException {
        if (email == null) return;
        ContentValues values = new ContentValues();
        try {
            values.put("raw_contact_id", rawCId);
            values.put("mimetype", "vnd.android.cursor.item/email_v2");
            values.put("data1", email.getAddress());
            values.put("data2", email.getType());
            if (email.getCustomLabel() != null) {
                values.put("data3", email.getCustomLabel());
            }
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    // 添加IM
    public void addIM(long rawCId, List<IM> IMList) throws ContactsException {
        // im rows put the type in data5 and the optional label in data6, matching what getImList
        // reads back.
        if (IMList == null) return;
        ContentValues values = new ContentValues();
        for (int i = 0; i < IMList.size(); i++) {
            try {
                IM im = IMList.get(i);
                if (im != null) {
                    values.put("raw_contact_id", rawCId);
                    values.put("mimetype", "vnd.android.cursor.item/im");
                    values.put("data1", im.getImCode());
                    values.put("data5", im.getType());
                    if (im.getCustomLabel() != null) {
                        values.put("data6", im.getCustomLabel());
                    }
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new ContactsException(e);
            } finally {
                if (values != null) {
                    values.clear();
                }
            }
        }
    }

    /**
     * Single im insert with the same columns as the list form.
     */
    public void addIM(long rawCId, IM im) throws ContactsException {
        if (im == null) return;
        ContentValues values = new ContentValues();
        try {
            values.put("raw_contact_id", rawCId);
            values.put("mimetype", "vnd.android.cursor.item/im");
            values.put("data1", im.getImCode());
            values.put("data5", im.getType());
            if (im.getCustomLabel() != null) {
                values.put("data6", im.getCustomLabel());
            }
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    // 添加地址
    public void addAddress(long rawCId, List<Address> AddressList) throws ContactsException {
        // The column layout matches projection_getAddressList, so getAddressList reads back what
        // is written here.
        if (AddressList == null) return;
        ContentValues values = new ContentValues();
        for (int i = 0; i < AddressList.size(); i++) {
            try {
                Address address = AddressList.get(i);
                if (address != null) {
                    values.put("raw_contact_id", rawCId);
                    values.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
                    values.put("data1", address.getFormattedAddress());
                    values.put("data5", address.getPoBox());
                    values.put("data7", address.getCity());
                    values.put("data10", address.getCountry());
                    values.put("data9", address.getPostalCode());
                    values.put("data8", address.getRegion());
                    values.put("data4", address.getStreet());
                    values.put("data2", address.getType());
                    if (address.getCustomLabel() != null) {
                        values.put("data3", address.getCustomLabel());
                    }
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new ContactsException(e);
            } finally {
                if (values != null) {
                    values.clear();
                }
            }
        }
    }

    /**
     * Single-address insert with the same column layout as the list form.
     */
    public void addAddress(long rawCId, Address address) throws ContactsException {
        if (address == null) return;
        ContentValues values = new ContentValues();
        try {
            values.put("raw_contact_id", rawCId);
            values.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
            values.put("data1", address.getFormattedAddress());
            values.put("data5", address.getPoBox());
            values.put("data7", address.getCity());
            values.put("data10", address.getCountry());
            values.put("data9", address.getPostalCode());
            values.put("data8", address.getRegion());
            values.put("data4", address.getStreet());
            values.put("data2", address.getType());
            if (address.getCustomLabel() != null) {
                values.put("data3", address.getCustomLabel());
            }
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    // 添加公司
    public void addOrganization(long rawCId, List<Organization> OrganizationList) throws ContactsException {
        // Company goes to data1, position to data4, type to data2 and an optional label to data3.
        if (OrganizationList == null) return;
        ContentValues values = new ContentValues();
        for (int i = 0; i < OrganizationList.size(); i++) {
            try {
                Organization org = OrganizationList.get(i);
                if (org != null) {
                    values.put("raw_contact_id", rawCId);
                    values.put("mimetype", "vnd.android.cursor.item/organization");
                    values.put("data1", org.getCompany());
                    values.put("data4", org.getPosition());
                    values.put("data2", org.getType());
                    if (org.getCustomLabel() != null) {
                        values.put("data3", org.getCustomLabel());
                    }
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new ContactsException(e);
            } finally {
                if (values != null) {
                    values.clear();
                }
            }
        }
    }

    /**
     * Single-organization insert used for added items in updateContacts.
     */
    public void addOrganization(long rawCId, Organization org) throws ContactsException {
        if (org == null) return;
        ContentValues values = new ContentValues();
        try {
            values.put("raw_contact_id", rawCId);
            values.put("mimetype", "vnd.android.cursor.item/organization");
            values.put("data1", org.getCompany());
            values.put("data4", org.getPosition());
            values.put("data2", org.getType());
            if (org.getCustomLabel() != null) {
                values.put("data3", org.getCustomLabel());
            }
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    // 添加備註
    public void addNote(long rawCId, List<Note> NoteList) throws ContactsException {
        // Notes get only data1, with no type or label.
        if (NoteList == null) return;
        ContentValues values = new ContentValues();
        for (int i = 0; i < NoteList.size(); i++) {
            try {
                Note note = NoteList.get(i);
                if (note != null) {
                    values.put("raw_contact_id", rawCId);
                    values.put("mimetype", "vnd.android.cursor.item/note");
                    values.put("data1", note.getNote());
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new ContactsException(e);
            } finally {
                if (values != null) {
                    values.clear();
                }
            }
        }
    }

    /**
     * Single-note insert used for added items in updateContacts.
     */
    public void addNote(long rawCId, Note note) throws ContactsException {
        if (note == null) return;
        ContentValues values = new ContentValues();
        try {
            values.put("raw_contact_id", rawCId);
            values.put("mimetype", "vnd.android.cursor.item/note");
            values.put("data1", note.getNote());
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    // 添加日期
    public void addEvent(long rawCId, List<Event> EventList) throws ContactsException {
        // Stores event.getDate() unchanged in data1; addBatchContacts instead passes the date
        // through DateUtil.formatSpecifyDate.
        if (EventList == null) return;
        ContentValues values = new ContentValues();
        for (int i = 0; i < EventList.size(); i++) {
            try {
                Event event = EventList.get(i);
                if (event != null) {
                    values.put("raw_contact_id", rawCId);
                    values.put("mimetype", "vnd.android.cursor.item/contact_event");
                    values.put("data1", event.getDate());
                    values.put("data2", event.getType());
                    if (event.getCustomLabel() != null) {
                        values.put("data3", event.getCustomLabel());
                    }
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new ContactsException(e);
            } finally {
                if (values != null) {
                    values.clear();
                }
            }
        }
    }

    /**
     * Single-event insert with the same columns as the list form.
     */
    public void addEvent(long rawCId, Event event) throws ContactsException {
        if (event == null) return;
        ContentValues values = new ContentValues();
        try {
            values.put("raw_contact_id", rawCId);
            values.put("mimetype", "vnd.android.cursor.item/contact_event");
            values.put("data1", event.getDate());
            values.put("data2", event.getType());
            if (event.getCustomLabel() != null) {
                values.put("data3", event.getCustomLabel());
            }
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * Each site becomes its own website row. Null entries are skipped before the try, so they
     * never reach the clear in finally.
     */
    public void addWebSite(long rawCId, List<String> webSiteList) throws ContactsException {
        if (webSiteList == null) return;
        ContentValues values = new ContentValues();
        for (String webSite : webSiteList) {
            if (webSite == null) continue;
            try {
                values.put("raw_contact_id", rawCId);
                values.put("mimetype", "vnd.android.cursor.item/website");
                values.put("data1", webSite);
                cr.insert(ContactsContract.Data.CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ContactsException(e);
            } finally {
                if (values != null) {
                    values.clear();
                }
            }
        }
    }

    /**
     * Single website insert; a null site writes nothing.
     */
    public void addWebSite(long rawCId, String webSite) throws ContactsException {
        if (webSite == null) return;
        ContentValues values = new ContentValues();
        try {
            values.put("raw_contact_id", rawCId);
            values.put("mimetype", "vnd.android.cursor.item/website");
            values.put("data1", webSite);
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    // 添加分组
    public void addGroupMemberShip(long rawCId, List<GroupMemberShip> GroupMemberShipList) throws ContactsException {
        // data1 holds the group id; addContacts and updateContactData route whole membership lists
        // here.
        if (GroupMemberShipList == null) return;
        ContentValues values = new ContentValues();
        for (int i = 0; i < GroupMemberShipList.size(); i++) {
            try {
                GroupMemberShip gm = GroupMemberShipList.get(i);
                if (gm != null) {
                    values.put("raw_contact_id", rawCId);
                    values.put("mimetype", "vnd.android.cursor.item/group_membership");
                    values.put("data1", gm.getGroupId());
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new ContactsException(e);
            } finally {
                if (values != null) {
                    values.clear();
                }
            }
        }
    }

    /**
     * Single-membership insert used for added items in updateContacts.
     */
    public void addGroupMemberShip(long rawCId, GroupMemberShip gm) throws ContactsException {
        if (gm == null) return;
        ContentValues values = new ContentValues();
        try {
            values.put("raw_contact_id", rawCId);
            values.put("mimetype", "vnd.android.cursor.item/group_membership");
            values.put("data1", gm.getGroupId());
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    // 更新電話號碼
    public void updatePhone(Phone phone) throws ContactsException {
        // Updates the Data row selected by _id with number, type and, when present, label. The
        // finally block calls releaseResources on the phone whether or not the update succeeded,
        // so the object must not be used after this call.
        if (phone == null) return;
        ContentValues values = new ContentValues();
        String where = "_id = " + phone.getId();
        values.put("data1", phone.getPhoneNum());
        values.put("data2", phone.getType());
        if (phone.getCustomLabel() != null) {
            values.put("data3", phone.getCustomLabel());
        }
        try {
            cr.update(ContactsContract.Data.CONTENT_URI, values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (phone != null) {
                phone.releaseResources();
            }
        }

    }

    // 更新郵箱
    public void updateEmail(Email email) throws ContactsException {
        // Updates address, type and optional label of the email row with this _id, then releases
        // the email object.
        if (email == null) return;
        ContentValues values = new ContentValues();
        String where = "_id = " + email.getId();
        values.put("data1", email.getAddress());
        values.put("data2", email.getType());
        if (email.getCustomLabel() != null) {
            values.put("data3", email.getCustomLabel());
        }
        try {
            cr.update(ContactsContract.Data.CONTENT_URI, values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (email != null) {
                email.releaseResources();
            }
        }

    }

    // 更新IM
    public void updateIM(IM im) throws ContactsException {
        // Updates code, type (data5) and optional label (data6) of the im row with this _id, then
        // releases the object.
        if (im == null) return;
        ContentValues values = new ContentValues();
        String where = "_id = " + im.getId();
        values.put("data1", im.getImCode());
        values.put("data5", im.getType());
        if (im.getCustomLabel() != null) {
            values.put("data6", im.getCustomLabel());
        }
        try {
            cr.update(ContactsContract.Data.CONTENT_URI, values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (im != null) {
                im.releaseResources();
            }
        }

    }

    // 更新地址
    public void updateAddress(Address address) throws ContactsException {
        // Rewrites every address column of the row with this _id in the addAddress layout, then
        // releases the address.
        if (address == null) return;
        ContentValues values = new ContentValues();
        String where = "_id = " + address.getId();
        values.put("data1", address.getFormattedAddress());
        values.put("data5", address.getPoBox());
        values.put("data7", address.getCity());
        values.put("data10", address.getCountry());
        values.put("data9", address.getPostalCode());
        values.put("data8", address.getRegion());
        values.put("data4", address.getStreet());
        values.put("data2", address.getType());
        if (address.getCustomLabel() != null) {
            values.put("data3", address.getCustomLabel());
        }
        try {
            cr.update(ContactsContract.Data.CONTENT_URI, values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (address != null) {
                address.releaseResources();
            }
        }

    }

    // 更新組織
    public void updateOrganization(Organization org) throws ContactsException {
        // Updates company, position, type and optional label of the row with this _id, then
        // releases the organization.
        if (org == null) return;
        ContentValues values = new ContentValues();
        String where = "_id = " + org.getId();
        values.put("data1", org.getCompany());
        values.put("data4", org.getPosition());
        values.put("data2", org.getType());
        if (org.getCustomLabel() != null) {
            values.put("data3", org.getCustomLabel());
        }
        try {
            cr.update(ContactsContract.Data.CONTENT_URI, values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (org != null) {
                org.releaseResources();
            }
        }

    }

    // 更新備註
    public void updateNote(Note note) throws ContactsException {
        // Besides the text, this also writes the note mimetype onto the row.
        if (note == null) return;
        ContentValues values = new ContentValues();
        String where = "_id = " + note.getId();
        values.put("mimetype", "vnd.android.cursor.item/note");
        values.put("data1", note.getNote());
        try {
            cr.update(ContactsContract.Data.CONTENT_URI, values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (note != null) {
                note.releaseResources();
            }
        }

    }

    // 更新日期
    public void updateEvent(Event event) throws ContactsException {
        // Stores the date as given, plus type and optional label, then releases the event.
        if (event == null) return;
        ContentValues values = new ContentValues();
        String where = "_id = " + event.getId();
        values.put("data1", event.getDate());
        values.put("data2", event.getType());
        if (event.getCustomLabel() != null) {
            values.put("data3", event.getCustomLabel());
        }
        try {
            cr.update(ContactsContract.Data.CONTENT_URI, values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (event != null) {
                event.releaseResources();
            }
        }

    }

    // 更新组
    public void updateGroupMemberShip(GroupMemberShip gm) throws ContactsException {
        // Writes both the group id and raw_contact_id, so the membership row can be moved to
        // another raw contact as well as to another group.
        if (gm == null) return;
        ContentValues values = new ContentValues();
        String where = "_id = " + gm.getId();
        values.put("data1", gm.getGroupId());
        values.put("raw_contact_id", gm.getrawContactId());
        try {
            cr.update(ContactsContract.Data.CONTENT_URI, values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (gm != null) {
                gm.releaseResources();
            }
        }
    }

    // 獲取所有鈴聲
    public ArrayList<String> getRingList() {
        // Collects display names, not paths. It takes every audio file on external storage, then
        // internal-storage files whose is_ringtone column is non-zero, since the bare column name
        // is the selection. A failure part-way returns whatever was gathered so far, possibly
        // nothing.
        ArrayList<String> al = new ArrayList<String>();
        final Uri AUDIO_URI_EXT = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final Uri AUDIO_URI_INT = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;

        // 铃声查询的列
        final String[] columns = new String[] {
                "_data", // 0
                "_display_name" // 1
        };
        Cursor cursor_ext = null;
        Cursor cursor_int = null;

        try {
            cursor_ext = cr.query(AUDIO_URI_EXT, columns, null, null, null);
            cursor_int = cr.query(AUDIO_URI_INT, columns, MediaStore.Audio.Media.IS_RINGTONE, null, null);
            while (cursor_ext.moveToNext()) {
                al.add(cursor_ext.getString(1));
            }
            while (cursor_int.moveToNext()) {
                al.add(cursor_int.getString(1));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor_ext != null) {
                cursor_ext.close();
            }
            if (cursor_int != null) {
                cursor_int.close();
            }
        }
        return al;
    }

    // 设置聯繫人鈴聲
    public int setRingTone(long rawCId, String RingTone) throws ContactsException {
        // Sets custom_ringtone on the RawContacts row whose _id is rawCId. Returns 0 for a null
        // tone, otherwise the updated row count.
        if (RingTone == null) return 0;
        int rows = 0;
        ContentValues values = new ContentValues();
        values.put("custom_ringtone", RingTone);
        String where = "_id = " + rawCId;
        try {
            rows = cr.update(ContactsContract.RawContacts.CONTENT_URI, values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
        return rows;
    }

    /**
     * data15 holds the photo blob of a photo Data row.
     */
    private String[] projection_getIcon = { "data15" // 0
    };

    // 根據photo_id獲取電話薄頭像
    public byte[] getIcon(long PhotoId) throws ContactsException {
        // Returns data15 of the Data row with this _id, the value getContractList stores as the
        // photo id. Returns null when no such row exists, and a null cursor ends in
        // ContactsException.
        Cursor cursor = null;
        byte[] contactIcon = null;
        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection_getIcon, "_id = ?", new String[] { PhotoId + "" }, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                contactIcon = cursor.getBlob(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactIcon;
    }

    // 設置電話頭像
    public int setIcon(long rawCId, byte[] icon) throws ContactsException {
        // Upsert like setName, but for the photo row's data15. Returns 0 for a null icon.
        if (icon == null) return 0;
        int rows = 0;
        ContentValues values = new ContentValues();
        String where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?";
        String WhereParams[] = { rawCId + "", "vnd.android.cursor.item/photo" };
        try {
            values.put("data15", icon);
            rows = cr.update(ContactsContract.Data.CONTENT_URI, values, where, WhereParams);
            if (rows < 1) {
                values.put("raw_contact_id", rawCId);
                values.put("mimetype", "vnd.android.cursor.item/photo");

                cr.insert(ContactsContract.Data.CONTENT_URI, values);
                rows = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
        return rows;
    }


    // 根據rawContactId刪除頭像
    public int deleteIcon(long rawCId) throws ContactsException {
        // Removes every photo row of the raw contact and returns the count.
        String where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?";
        String WhereParams[] = { rawCId + "", "vnd.android.cursor.item/photo" };

        try {
            return cr.delete(ContactsContract.Data.CONTENT_URI, where, WhereParams);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        }
    }

    /**
     * summ_count comes from the groups summary URI and serves as the member count.
     */
    private String[] projection_getGroupList = { "title", // 0
            "summ_count", // 1
            "_id" // 2
    };

    // 獲取所有分組
    public List<Group> getGroupList() throws ContactsException {
        // Reads non-deleted groups from the summary URI into Group objects of id, title and count.
        // Returns an empty list when there are no groups and null only if the query returns null.
        Cursor cursor = null;
        List<Group> al = null;
        String where = "deleted = " + ISNOTDELETED;
        try {
            cursor = cr.query(ContactsContract.Groups.CONTENT_SUMMARY_URI, projection_getGroupList, where, null, null);
            if (cursor != null) {
                al = new ArrayList<Group>();

                while (cursor.moveToNext()) {
                    String title = cursor.getString(0);
                    int count = cursor.getInt(1);
                    long id = cursor.getLong(2);
                    Group group = new Group(id, title, count);
                    al.add(group);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return al;
    }

    public Group getGroup(String groupId) throws ContactsException {
        // Returns the first non-deleted group with this _id, or null. groupId is placed straight
        // into the selection text, so it must be a numeric string.
        Cursor cursor = null;
        String where = "deleted = " + ISNOTDELETED + " AND " + "_id = " + groupId;
        try {
            cursor = cr.query(ContactsContract.Groups.CONTENT_SUMMARY_URI, projection_getGroupList, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String title = cursor.getString(0);
                    int count = cursor.getInt(1);
                    long id = cursor.getLong(2);
                    Group group = new Group(id, title, count);
                    return group;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public void buildContactMessageDigest() {

    }

    // 刪除分組
    public int deleteGroup(long GroupId) throws ContactsException {
        // Deletes the group row by _id and returns the provider's count.
        try {
            return cr.delete(ContactsContract.Groups.CONTENT_URI, "_id = " + GroupId, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        }
    }

    // 刪除所有聯繫人 參數 是否顯示sim卡聯繫人
    public void deleteAllContacts(boolean showSim) throws ContactsException {
        // Deletes every raw contact not marked deleted; with showSim false, raw contacts whose
        // account type contains 'sim' are kept.
        try {
            String where = " deleted = 0 ";
            if (!showSim) {
                where = where + " AND (account_type NOT LIKE '%sim%' or account_type is null) ";
            }
            Uri mLookupUri = ContactsContract.RawContacts.CONTENT_URI;
            cr.delete(mLookupUri, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        }
    }

    // 刪除所有聯繫人
    public void deleteAllContacts() throws ContactsException {
        // Uses !SHOWSIM, so with SHOWSIM true the SIM contacts are kept.
        deleteAllContacts(!SHOWSIM);
    }

    // 刪除所有分組
    public int deleteAllGroup() throws ContactsException {
        // The null selection targets every row of the groups table.
        try {
            return cr.delete(ContactsContract.Groups.CONTENT_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        }
    }

    // 添加群組
    public long addGroup(String title) throws ContactsException {
        // Inserts a group with only a title and returns its id. If the insert returns null,
        // parseId throws and the error surfaces as ContactsException.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, title);
        long id = -1;

        try {
            Uri uri = cr.insert(ContactsContract.Groups.CONTENT_URI, values);
            id = ContentUris.parseId(uri);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
        return id;
    }

    // 重命名群組
    public int updateGroupName(long GroupId, String title) throws ContactsException {
        // Renames the group by _id and returns the updated row count.
        ContentValues values = new ContentValues();
        int rows = 0;
        values.put(ContactsContract.Groups.TITLE, title);
        try {
            rows = cr.update(ContactsContract.Groups.CONTENT_URI, values, ContactsContract.Groups._ID + " = " + GroupId, null);
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
        return rows;
    }

    // 從某個分組刪除多個聯繫人
    public ContentProviderResult[] deleteGroupUser(long GroupId, long[] RawContactIds) throws ContactsException {
        // Builds one delete per raw contact, each matching the membership row that links it to
        // GroupId, and applies them in one batch. The result holds one entry per operation in
        // array order.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderResult[] results = null;
        try {
            String where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?" + " AND " + "data1" + " = ?";
            String[] WhereParams = { "", "vnd.android.cursor.item/group_membership", GroupId + "" };

            for (int i = 0; i < RawContactIds.length; i++) {
                // The first slot of the shared WhereParams array is set to the current raw id
                // before each operation is built.
                WhereParams[0] = RawContactIds[i] + "";
                ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).withSelection(where, WhereParams).build());
            }
            results = cr.applyBatch(ContactsContract.AUTHORITY, ops);
            ops.clear();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            ops.clear();
        }
        return results;
    }

    // 從某個分組刪除單個聯繫人
    public void deleteGroupUser(String GroupId, long RawContactId) throws ContactsException {
        // Deletes the one membership row for this raw contact and group, with GroupId bound as
        // text.
        try {
            String where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?" + " AND " + "data1" + " = ?";
            String[] WhereParams = { RawContactId + "", "vnd.android.cursor.item/group_membership", GroupId };
            cr.delete(ContactsContract.Data.CONTENT_URI, where, WhereParams);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        }
    }

    // 從多個分組刪除某個聯繫人
    public ContentProviderResult[] deleteGroupUser(long[] GroupIds, long RawContactId) throws ContactsException {
        // Mirror of the batch above for one raw contact and many groups; the third selection
        // argument changes per group.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderResult[] results = null;
        try {
            String where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?" + " AND " + "data1" + " = ?";
            String[] WhereParams = { RawContactId + "", "vnd.android.cursor.item/group_membership", "" };
            for (int i = 0; i < GroupIds.length; i++) {
                WhereParams[2] = GroupIds[i] + "";
                ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).withSelection(where, WhereParams).build());
            }
            results = cr.applyBatch(ContactsContract.AUTHORITY, ops);
            ops.clear();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            ops.clear();
        }
        return results;
    }

    // 刪除某個聯繫人的所有分組
    public void deleteGroupUser(long RawContactId) throws ContactsException {
        // Removes all membership rows of the raw contact, leaving it in no group.
        try {
            String where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?";
            String[] WhereParams = { RawContactId + "", "vnd.android.cursor.item/group_membership" };
            cr.delete(ContactsContract.Data.CONTENT_URI, where, WhereParams);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        }
    }

    // 添加多個聯繫人到某個分組
    public ContentProviderResult[] addGroupUser(long GroupId, long[] RawContactIds) throws ContactsException {
        // One membership insert per raw contact into GroupId, applied in one batch; no check for
        // an existing membership is made here.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderResult[] results = null;
        try {
            for (int i = 0; i < RawContactIds.length; i++) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValue("raw_contact_id", RawContactIds[i]).withValue(
                        "mimetype", "vnd.android.cursor.item/group_membership").withValue("data1", GroupId).build());
            }
            results = cr.applyBatch(ContactsContract.AUTHORITY, ops);
            ops.clear();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            ops.clear();
        }
        return results;
    }

    // 添加某個聯繫人到多個分組
    public ContentProviderResult[] addGroupUser(long[] GroupIds, long RawContactId) throws ContactsException {
        // Mirror of the batch above for one raw contact joining several groups.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderResult[] results = null;
        try {
            for (int i = 0; i < GroupIds.length; i++) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValue("raw_contact_id", RawContactId).withValue("mimetype",
                        "vnd.android.cursor.item/group_membership").withValue("data1", GroupIds[i]).build());
            }
            results = cr.applyBatch(ContactsContract.AUTHORITY, ops);
            ops.clear();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            ops.clear();
        }
        return results;
    }

    /**
     * Indices read by getCallsLogList and getUserCalls.
     */
    private String[] projection_getCallsList_back = { CallLog.Calls._ID, // 0
                                                      CallLog.Calls.NUMBER, // 1
                                                      CallLog.Calls.CACHED_NAME, // 2
                                                      CallLog.Calls.DURATION, // 3
                                                      CallLog.Calls.TYPE, // 4
                                                      CallLog.Calls.DATE // 5
    };

    // 獲取通話記錄，isGourp為true時同一號碼只保留一條並計數
    public List<CallsListItem> getCallsLogList(int callType, boolean isGourp) throws ContactsException {
        // Reads the call log, newest first by the provider's default order, filtered by call type
        // unless callType is 0. Numbers are normalised with TextUtil.formatPhone. With isGourp
        // true, only the first, newest row of each number becomes an item, and the map counts rows
        // per number. With it false, every row becomes an item and each count is reset to 1.
        // Grouped example: A, B, A gives A with num 2 and B with num 1. Returns null when there
        // are no rows.
        Cursor cursor = null;
        List<CallsListItem> al = null;
        String where = null;
        HashMap<String, Integer> numList = null;
        try {
            if (callType != 0) {
                where = CallLog.Calls.TYPE + " = " + callType;
            }
            cursor = cr.query(CallLog.Calls.CONTENT_URI, projection_getCallsList_back, where, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            if (cursor != null && cursor.getCount() > 0) {
                al = new ArrayList<CallsListItem>();
                numList = new HashMap<String, Integer>();
                while (cursor.moveToNext()) {
                    String phone = TextUtil.formatPhone(cursor.getString(1));
                    if (!numList.containsKey(phone) || !isGourp) {
                        numList.put(phone, 1);
                        CallsListItem cli = new CallsListItem();
                        cli.setId(cursor.getLong(0));
                        cli.setPhoneNum(phone);
                        cli.setName(cursor.getString(2));
                        LogUtil.d("phoneNumber :" + phone + " name :" + cursor.getString(2));
                        cli.setDuration(cursor.getString(3));
                        cli.setCallType(cursor.getInt(4));
                        cli.setCallDate(cursor.getString(5));
                        al.add(cli);
                    } else {
                        numList.put(phone, numList.get(phone) + 1);
                    }
                }

                // Counts are attached after the scan because later rows of a number raise its
                // count after its item was created.
                for (CallsListItem c : al) {
                    c.setNum(numList.get(c.getPhoneNum()));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (numList != null) {
                numList.clear();
            }
        }
        return al;
    }

    // 根據電話號碼查詢 與這個號碼的詳細通話記錄
    public List<CallsListItem> getUserCalls(String phoneNum, int num) throws ContactsException {
        // Selects calls whose number equals TextUtil.formatPhone(phoneNum) or
        // TextUtil.formatPhoneAdd86(phoneNum). A positive num is appended to the sort order as '
        // limit n', so the provider's ORDER BY clause also caps the result; num 5 gives the
        // default order followed by limit 5. Returns null when nothing matches.
        Cursor cursor = null;
        List<CallsListItem> al = null;
        try {
            String where = CallLog.Calls.NUMBER + " = ?" + " or " + CallLog.Calls.NUMBER + " = ? ";
            String[] whereArgs = { String.valueOf(TextUtil.formatPhone(phoneNum)), String.valueOf(TextUtil.formatPhoneAdd86(phoneNum)) };
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(CallLog.Calls.DEFAULT_SORT_ORDER);
            if (num > 0) {
                sBuffer.append(" limit " + num);
            }
            LogUtil.e("sBuffer = " + sBuffer.toString());
            cursor = cr.query(CallLog.Calls.CONTENT_URI, projection_getCallsList_back, where, whereArgs, sBuffer.toString().trim());
            if (cursor != null && cursor.getCount() > 0) {
                al = new ArrayList<CallsListItem>();
                while (cursor.moveToNext()) {
                    CallsListItem cli = new CallsListItem();
                    cli.setId(cursor.getLong(0));
                    cli.setPhoneNum(cursor.getString(1));
                    cli.setName(cursor.getString(2));
                    cli.setDuration(cursor.getString(3));
                    cli.setCallType(cursor.getInt(4));
                    cli.setCallDate(cursor.getString(5));
                    al.add(cli);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return al;
    }

    // 刪除一條通話記錄
    public int deleteCallRecord(long id) throws ContactsException {
        // Deletes one call log entry by _id and returns the count.
        try {
            String where = CallLog.Calls._ID + " = " + id;
            return cr.delete(CallLog.Calls.CONTENT_URI, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        }
    }

    // 刪除與這個號碼的所有通話記錄
    public int deleteUserCalls(String phoneNum) throws ContactsException {
        // Matches the same two number forms as getUserCalls and deletes them all.
        try {
            String where = CallLog.Calls.NUMBER + " = ? " + "or " + CallLog.Calls.NUMBER + " = ? ";
            String[] whereArgs = { String.valueOf(TextUtil.formatPhone(phoneNum)), String.valueOf(TextUtil.formatPhoneAdd86(phoneNum)) };
            return cr.delete(CallLog.Calls.CONTENT_URI, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        }
    }

    // 查詢名字
    public ArrayList<CallsListItem> quertCallNameLocation(ArrayList<CallsListItem> list) {
        // Fills names from the contact list cached by CASApplication instead of querying the
        // provider. Items whose number finds no contact get raw id -1 and an empty name. The list
        // is changed in place and returned.
        ArrayLists<SimpleContact> contacts = CASApplication.getInstance().getContacts();
        SimpleContact con;
        for (CallsListItem item : list) {
            con = contacts.getValueByPhone(item.getPhoneNum());
            if (con != null) {
                item.setRawContactId(con.getId());
                item.setName(con.getName());
            } else {
                item.setRawContactId(-1);
                item.setName("");
            }
        }
        return list;
    }

    public ArrayList<IMConversation> quertIMNameLocation(ArrayList<IMConversation> list) {
        // Same cached lookup for conversations: matched mobile numbers get the contact's name,
        // others an empty string.
        ArrayLists<SimpleContact> contacts = CASApplication.getInstance().getContacts();
        SimpleContact con;
        for (IMConversation item : list) {
            con = contacts.getValueByPhone(item.getMobileNum());
            if (con != null) {
                item.setUserName(con.getName());
            } else {
                item.setUserName("");
            }
        }
        return list;
    }

    // 刪除所有通話記錄
    public int deleteAllCalls() throws ContactsException {
        // The null selection clears the whole call log; returns the count.
        try {
            return cr.delete(CallLog.Calls.CONTENT_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        }
    }

    // 重置未接電話標記
    public int resetNewCallsFlag() throws ContactsException {
        // Marks missed calls still flagged as new by setting new to 0; returns the number of rows
        // changed.
        try {
            StringBuilder where = new StringBuilder();
            where.append("type=").append(CallLog.Calls.MISSED_TYPE);
            where.append(" AND new=1");
            ContentValues values = new ContentValues(1);
            values.put(CallLog.Calls.NEW, "0");
            return cr.update(CallLog.Calls.CONTENT_URI, values, where.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        }

    }

    /**
     * Resolves the number to a raw contact through getRawContactId, turns that into an aggregate
     * lookup URI and decodes the contact photo stream. When the lookup URI is null, the stream
     * stays null. Failures become ContactsException, and the stream is closed in finally.
     */
    public Bitmap getIcon(String PhotoNum) throws ContactsException {
        Cursor cursor = null;
        Bitmap contactIcon = null;
        InputStream is = null;

        try {
            Uri contactUri = ContactsContract.RawContacts.getContactLookupUri(cr, ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, getRawContactId(PhotoNum)));
            is = contactUri == null ? null : ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
            contactIcon = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return contactIcon;
    }

    /**
     * Decodes data15 of the Data row whose _id is photoid, as stored by getContractList. Returns
     * null when no row is found or the row has no blob.
     */
    public Bitmap getIconByPhotoid(long photoid) throws ContactsException {
        Bitmap contactIcon = null;
        Cursor cursor = null;
        try {
            cursor = this.cr.query(ContactsContract.Data.CONTENT_URI, projection_getIcon, "_id = " + photoid, null, null);
            if (cursor != null && cursor.moveToNext()) {
                byte[] photo = cursor.getBlob(0);
                if (photo == null) {
                    return null;
                }
                contactIcon = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactIcon;
    }

    // 電話號碼中查詢raw_contact_id
    public long getRawContactId(String phoneNum) throws ContactsException {
        // Finds the first phone row whose data1 text equals phoneNum exactly, so the number must
        // be written the same way it is stored; returns -1 when none matches.
        Cursor cursor = null;
        long RawContactId = -1;
        String where = "data1 = ?" + " AND " + "mimetype" + " = ?";
        String WhereParams[] = { phoneNum, "vnd.android.cursor.item/phone_v2" };

        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, WhereParams, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    RawContactId = cursor.getLong(cursor.getColumnIndexOrThrow("raw_contact_id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return RawContactId;
    }

    /**
     * Returns data1 of the raw contact's name row, trimmed, or null when there is no name row.
     */
    public String getDisplayName(long rawcontact_id) throws ContactsException {
        Cursor cursor = null;
        String displayName = null;
        String where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?";
        String WhereParams[] = { rawcontact_id + "", "vnd.android.cursor.item/name" };

        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, WhereParams, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
                    if (displayName != null) {
                        displayName = displayName.trim();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    /**
     * Uses the phones filter URI, which matches numbers by the provider's own comparison, and
     * returns the first display_name. If that finds nothing and the number starts with +86, it
     * retries with those three characters removed, so '+86123' is retried as '123'. Returns null
     * for a null number or no match.
     */
    public String getDisplayName(String phoneNumber) throws ContactsException {
        String name = null;
        Cursor cursor = null;
        if (phoneNumber != null) {
            try {
                String cloumn[] = { "display_name" };
                Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phoneNumber);
                cursor = cr.query(uri, cloumn, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            name = cursor.getString(0);
                        }
                    } else {
                        // 去掉+86後再查一次
                        if (phoneNumber.startsWith("+86")) {
                            uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phoneNumber.substring(3, phoneNumber.length()));
                            cursor = cr.query(uri, cloumn, null, null, null);
                            if (cursor.moveToFirst()) {
                                name = cursor.getString(0);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new ContactsException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return name;

    }

    /**
     * Returns the _id of the raw contact's photo row, the id getIcon(long) and getIconByPhotoid
     * expect; 0 when there is no photo.
     */
    public long getPhotoId(long rawcontact_id) throws ContactsException {
        Cursor cursor = null;
        long photoId = 0;
        String where = "raw_contact_id = ?" + " AND " + "mimetype" + " = ?";
        String WhereParams[] = { rawcontact_id + "", "vnd.android.cursor.item/photo" };
        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, WhereParams, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    photoId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photoId;
    }

    /**
     * Returns the photo_id of the first contact matched through the phones filter URI, with the
     * same +86 retry as getDisplayName(String); 0 when nothing matches.
     */
    public long getPhotoId(String phoneNumber) throws ContactsException {
        Cursor cursor = null;
        long photoId = 0;
        if (phoneNumber != null) {
            try {
                String cloumn[] = { "photo_id" };
                Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phoneNumber);
                cursor = cr.query(uri, cloumn, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            photoId = cursor.getLong(0);
                        }
                    } else {
                        // 去掉+86後再查一次
                        if (phoneNumber.startsWith("+86")) {
                            uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phoneNumber.substring(3, phoneNumber.length()));
                            cursor = cr.query(uri, cloumn, null, null, null);
                            if (cursor.moveToFirst()) {
                                photoId = cursor.getLong(0);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new ContactsException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return photoId;
    }

    /**
     * Looks up each call item's number through the phones filter URI, converts the aggregate
     * contact_id to a raw id with getRawContractId, and sets raw id and display name. Unmatched
     * items keep their values. All items go into a new list, and the input list is cleared in
     * finally, so callers must use the returned list.
     */
    public List<CallsListItem> getContactIdName(List<CallsListItem> item) throws ContactsException {
        Cursor cursor = null;
        List<CallsListItem> al = null;
        try {
            Uri uri;
            al = new ArrayList<CallsListItem>();
            for (CallsListItem cli : item) {
                uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + cli.getPhoneNum());
                cursor = cr.query(uri, new String[] { "contact_id", "display_name" }, null, null, null);
                if (cursor.moveToFirst()) {
                    long rawcontact_id = getRawContractId(cursor.getLong(0));
                    cli.setRawContactId(rawcontact_id);
                    cli.setName(cursor.getString(1));
                }
                al.add(cli);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (item != null) {
                item.clear();
            }
        }
        return al;
    }

    /**
     * Generic insert of a single data1 value under any mimetype; addContacts uses it for the CCID
     * row.
     */
    public void addData(long rawContactId, String mimetype, String typeValue) throws ContactsException {
        ContentValues values = new ContentValues();
        try {
            values.put("raw_contact_id", rawContactId);
            values.put("mimetype", mimetype);
            values.put("data1", typeValue);
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    // 刪除聯繫人除ccid以外的所有數據
    private int deleteContactWithoutCCID(long RawContactsId) throws ContactsException {
        // Deletes every Data row of the raw contact except its CCID row, so the raw contact and
        // its identifier survive while updateContactData rewrites the rest. Returns the number of
        // rows deleted.
        try {
            Uri uri = ContactsContract.Data.CONTENT_URI;
            String where = "raw_contact_id = ? and " + "mimetype" + " != ?";
            String whereArgs[] = { RawContactsId + "", CCID };
            return cr.delete(uri, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        }
    }

    /**
     * Applies an incoming contact matched by CCID and returns -2 when it has none. If a raw
     * contact already owns the CCID, its other data is deleted and, when at least one row went,
     * rewritten; that raw id is returned. Otherwise the contact is added as new and its generated
     * CCID is overwritten with the incoming one: for 'abc', addContacts might return 57, and 57's
     * CCID row becomes 'abc'. A later call with 'abc' then finds 57. The contact is released in
     * finally.
     */
    public long updateContactData(Contact contact) throws ContactsException {
        try {
            String ccid = contact.getCcid();
            if (ccid == null) return -2;
            long rawid = queryRawContactIdByCCID(ccid);
            if (rawid > 0) {
                int row = deleteContactWithoutCCID(rawid);
                if (row > 0) {
                    setName(rawid, contact.getDisplayName());
                    setNickName(rawid, contact.getNickName());
                    addPhone(rawid, contact.getPhoneList());
                    addAddress(rawid, contact.getAddressesList());
                    addEmail(rawid, contact.getEmailList());
                    addIM(rawid, contact.getImAddressesList());
                    addOrganization(rawid, contact.getOrganizationList());
                    addNote(rawid, contact.getNotesList());
                    addEvent(rawid, contact.getEventList());
                    setIcon(rawid, contact.getIcon());
                    addGroupMemberShip(rawid, contact.getGroupMemberShipList());
                    addWebSite(rawid, contact.getWebsite());
                }
                return rawid;
            } else {
                rawid = addContacts(contact);
                if (rawid > 0) {
                    ContentValues values = new ContentValues();
                    values.put("data1", ccid);
                    cr.update(ContactsContract.Data.CONTENT_URI, values, "raw_contact_id = ? AND mimetype = ?", new String[] { rawid + "", CCID });
                }
            }
            return rawid;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContactsException(e);
        } finally {
            if (contact != null) {
                contact.released();
            }
        }
    }

    /**
     * Formats the number with PhoneNumberUtils.formatNumber and looks for a phone row with data2 =
     * 2 whose data1 equals that formatted text. It then reads the photo of its contact_id through
     * the legacy Contacts.People API. Failures are printed and give null.
     */
    public Bitmap getAvatarByPhoneNumber(String phoneNumber_MOBILE) {
        Bitmap photo = null;

        String[] _ContactsProjection = { "contact_id", "data1" };
        String _This_Contacts_Where = "data2=2 and data1 = ?";
        phoneNumber_MOBILE = PhoneNumberUtils.formatNumber(phoneNumber_MOBILE);// 将号码格式化
        Cursor _CursorContacts = null;
        InputStream is = null;
        try {
            _CursorContacts = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, _ContactsProjection, _This_Contacts_Where, new String[] { phoneNumber_MOBILE }, null);
            if (_CursorContacts != null && _CursorContacts.moveToFirst()) {
                int _contact_ID_Column = _CursorContacts.getColumnIndex("contact_id"); // 聯繫人的ID號
                String _contact_ID = _CursorContacts.getString(_contact_ID_Column);
                Uri contactPhotoUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Long.parseLong(_contact_ID));
                is = Contacts.People.openContactPhotoInputStream(cr, contactPhotoUri);
                if (is != null) {
                    photo = BitmapFactory.decodeStream(is);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (_CursorContacts != null) {
                _CursorContacts.close();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return photo;
    }

    /**
     * Goes from the phones filter URI to contact_id, then decodes that contact's photo stream into
     * a Bitmap; returns null when the number matches nothing. There is no try block, so exceptions
     * reach the caller.
     */
    public Bitmap getAvatarByNumber(String phoneNum) {
        Bitmap photo = null;
        Uri uriNumber2Contacts = Uri.parse("content://com.android.contacts/data/phones/filter/" + phoneNum);
        Cursor cursorCantacts = cr.query(uriNumber2Contacts, null, null, null, null);
        if (cursorCantacts.getCount() > 0) {
            cursorCantacts.moveToFirst();
            Long contactID = cursorCantacts.getLong(cursorCantacts.getColumnIndex("contact_id"));
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
            photo = BitmapFactory.decodeStream(input);
        }

        return photo;
    }

    /**
     * Finds duplicate groups among non-SIM contacts in two passes. First, contacts equal in
     * display name, phones, emails, im entries, events, notes, organizations and website form
     * DuplicateUnits, and one representative per group remains. Second, representatives that share
     * a name, or any equal phone, email or im entry, are grouped into partDuplicateContacts
     * through addToPartDuplicateContacts. Returns the units, empty when there are none, or null
     * when loading contacts returned null.
     */
    public LinkedList<DuplicateUnit> findDuplicatesContact() throws ContactsException {
        List<Contact> list = getInstance().getContactsList(false);
        if (list != null) {
            // CopyOnWriteArrayList iterators walk a snapshot, so contacts can be removed from the
            // list while both loops iterate over it.
            CopyOnWriteArrayList<Contact> contacts = new CopyOnWriteArrayList<Contact>();
            contacts.addAll(list);
            LinkedList<Contact> noneDuplicateContacts = new LinkedList<Contact>();
            LinkedList<DuplicateUnit> duplicateUnits = new LinkedList<DuplicateUnit>();
            DuplicateUnit duplicateUnit = null;
            Iterator<Contact> iterator = contacts.iterator();
            while (iterator.hasNext()) {
                Contact c1 = iterator.next();

                // remove returns false for a contact already taken as someone's duplicate, so it
                // is skipped instead of starting its own group; a successful remove makes the
                // contact a representative.
                if (contacts.remove(c1)) {
                    noneDuplicateContacts.add(c1);
                    duplicateUnit = null;
                    // Example: for A, A2 and B, with A2 equal to A in every compared field, A
                    // starts a unit [A, A2] and A2 is removed. Only A and B go on to the second
                    // pass.
                    for (Contact c2 : contacts) {
                        if (TextUtil.isStringEqual(c1.getDisplayName(), c2.getDisplayName()) && TextUtil.isListEqual(c1.getPhoneList(), c2.getPhoneList())
                                && TextUtil.isListEqual(c1.getEmailList(), c2.getEmailList()) && TextUtil.isListEqual(c1.getImAddressesList(), c2.getImAddressesList())
                                && TextUtil.isListEqual(c1.getEventList(), c2.getEventList()) && TextUtil.isListEqual(c1.getNotesList(), c2.getNotesList())
                                && TextUtil.isListEqual(c1.getOrganizationList(), c2.getOrganizationList()) && TextUtil.isStringEqual(c1.getWebsite(), c2.getWebsite())) {
                            if (duplicateUnit == null) {// 建立元素
                                duplicateUnit = new DuplicateUnit();
                                duplicateUnit.completeDuplicateContacts = new LinkedList<Contact>();
                                duplicateUnit.completeDuplicateContacts.add(c1);
                                duplicateUnits.add(duplicateUnit);
                            }
                            duplicateUnit.completeDuplicateContacts.add(c2);
                            contacts.remove(c2);
                        }
                    }
                }
            }
            // The list is refilled with the representatives only, in their original order.
            contacts.clear();
            for (Contact c : noneDuplicateContacts) {
                contacts.add(c);
            }
            // 部分重复：姓名、号码、邮箱或IM之一相同
            for (Contact c1 : contacts) {
                duplicateUnit = null;
                String name1 = c1.getDisplayName();
                ArrayList<Phone> p1 = c1.getPhoneList();
                ArrayList<Email> m1 = c1.getEmailList();
                ArrayList<IM> i1 = c1.getImAddressesList();
                // Same skip rule as the first pass: contacts already grouped in this pass were
                // removed and are passed over.
                if (contacts.remove(c1)) {
                    candidateLoop: for (Contact c2 : contacts) {
                        // A same-name candidate is grouped without comparing numbers. Otherwise
                        // the first shared phone, then email, then im entry decides, using each
                        // class's equals through List.contains.
                        if (TextUtil.isStringEqual(name1, c2.getDisplayName())) {
                            contacts.remove(c2);
                            duplicateUnit = addToPartDuplicateContacts(duplicateUnits, c1, c2, duplicateUnit);
                            continue;
                        } else {
                            if (p1 != null && c2.getPhoneList() != null) {
                                for (Phone p : p1) {
                                    if (c2.getPhoneList().contains(p)) {
                                        contacts.remove(c2);
                                        duplicateUnit = addToPartDuplicateContacts(duplicateUnits, c1, c2, duplicateUnit);
                                        continue candidateLoop;
                                    }
                                }
                            }
                            if (m1 != null && c2.getEmailList() != null) {
                                for (Email m : m1) {
                                    if (c2.getEmailList().contains(m)) {
                                        contacts.remove(c2);
                                        duplicateUnit = addToPartDuplicateContacts(duplicateUnits, c1, c2, duplicateUnit);
                                        continue candidateLoop;
                                    }
                                }
                            }
                            if (i1 != null && c2.getImAddressesList() != null) {
                                for (IM i : i1) {
                                    if (c2.getImAddressesList().contains(i)) {
                                        contacts.remove(c2);
                                        duplicateUnit = addToPartDuplicateContacts(duplicateUnits, c1, c2, duplicateUnit);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return duplicateUnits;
        }
        return null;
    }

    /**
     * Adds c2 to c1's partial group. If c1 has none yet, it seeks a unit whose complete group
     * starts with c2, attaching a partial list that begins with c1 when absent, then appends c2.
     * Failing that, it seeks a unit whose partial list starts with c1 and appends c2. Only when
     * neither exists is a new unit [c1, c2] created and returned. Otherwise null is returned, so
     * c1's next match repeats the search. Example: U complete [A, A2], c1 = B, c2 = A makes U's
     * partial list [B, A].
     */
    private DuplicateUnit addToPartDuplicateContacts(LinkedList<DuplicateUnit> duplicateUnits, Contact c1, Contact c2, DuplicateUnit duplicateUnit) {
        if (duplicateUnit == null) {
            boolean isExist = false;
            for (DuplicateUnit unit : duplicateUnits) {
                if (unit.completeDuplicateContacts != null && c2 == unit.completeDuplicateContacts.getFirst()) {
                    isExist = true;
                    if (unit.partDuplicateContacts == null) {
                        unit.partDuplicateContacts = new LinkedList<Contact>();
                        unit.partDuplicateContacts.add(c1);
                    }
                    unit.partDuplicateContacts.add(c2);
                    break;
                }
                else if (unit.partDuplicateContacts != null && c1 == unit.partDuplicateContacts.getFirst()) {
                    isExist = true;
                    unit.partDuplicateContacts.add(c2);
                    break;
                }
            }
            if (!isExist) {
                // create a new duplicate unit that have a patial duplicate object contact
                duplicateUnit = new DuplicateUnit();
                duplicateUnit.partDuplicateContacts = new LinkedList<Contact>();
                duplicateUnit.partDuplicateContacts.add(c1);
                duplicateUnit.partDuplicateContacts.add(c2);
                duplicateUnits.add(duplicateUnit);
            }
        } else {
            duplicateUnit.partDuplicateContacts.add(c2);
        }
        return duplicateUnit;
    }

    /**
     * Debug dump: logs each column name with its index, then each row as its values joined by
     * '||'. It leaves the cursor past its last row, so a caller reusing the cursor must move it
     * first.
     */
    private void showColumn(Cursor cursor) {
        int i = 0;
        String str;
        for (i = 0; i < cursor.getColumnCount(); i++) {
            str = cursor.getColumnName(i);
            LogUtil.v(i + "==" + str + "/n");
        }
        LogUtil.v("");

        Vector<String[]> v = new Vector<String[]>();
        String[] s;
        while (cursor.moveToNext()) {
            str = "";
            s = new String[cursor.getColumnCount()];
            for (i = 0; i < s.length; i++) {
                s[i] = cursor.getString(i);
                str = str + s[i] + "||";
            }
            LogUtil.v("  ==" + str);
            v.add(s);
        }
        LogUtil.v("        ");
    }

}
