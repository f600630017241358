/*
 * Orders groups by pinyin, ignoring case, and tests whether a search string matches a group name,
 * either as a prefix of one derived form of the name or as a substring of its full spelling.
 */
package com.brinofen.rentarix.ui.group;

import android.text.TextUtils;

import com.brinofen.rentarix.consult.util.CharactorParse;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.utils.UnicodeGBK2Alpha;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupComparator implements Comparator<IMGroup> {
    
    @Override
    public int compare(IMGroup lhs, IMGroup rhs) {
        // Collapses compareToIgnoreCase's result to -1, 0 or 1.
        return lhs.getPinyin().compareToIgnoreCase(rhs.getPinyin()) > 0 ? 1 :
                lhs.getPinyin().compareToIgnoreCase(rhs.getPinyin()) < 0 ? -1 : 0;
    }
    
    public static boolean contains(IMGroup mImGroup, String search) {
        if (TextUtils.isEmpty(mImGroup.getName()) || TextUtils.isEmpty(search)) {
            return false;
        }
        boolean match = false;
        //匹配拼音首字母
        if(search.length() <= 10){
            String simpleAlpha = UnicodeGBK2Alpha.getSimpleCharsOfString(mImGroup.getName());
            Pattern mPattern = Pattern.compile("^" + Pattern.quote(search), Pattern.CASE_INSENSITIVE);
            match =  mPattern.matcher(simpleAlpha).find();
        } 
        if(!match) {
            //匹配全拼
            Pattern fPattern = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE);
            Matcher spellMatcher = fPattern.matcher(CharactorParse.getSpell(mImGroup.getName()));
            match = spellMatcher.find();
        }
        return match;
    }
}
