/*
 * A preference row with two modes. Type 0 passes member display, refresh, removal and permissions
 * to a GroupContactListHelper, while type 1 binds a single row through an ExpandViewBuilder. Each
 * forwarding method does nothing when the helper is absent, so these calls have no effect on a
 * type 1 row.
 */
package com.brinofen.rentarix.ui.plugin.applet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.group.IMMember;
import com.brinofen.rentarix.ui.base.preference.IPreferenceScreen;
import com.brinofen.rentarix.ui.base.preference.Preference;
import com.brinofen.rentarix.ui.plugin.tools.GroupContactListHelper;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.List;

public class ContactListExpandPreference extends Preference
{
    public static final String TAG = LogUtil.getLogUtilsTag(ContactListExpandPreference.class);

    private GroupContactListHelper mHelper;

    private ExpandViewBuilder mBuilder;

    /**
     * Stays -1 when the int constructor gets a type other than 0 or 1, which leaves both the
     * helper and the builder null.
     */
    private int mExpandPreferenceType = -1;

    public ContactListExpandPreference(Context context)
    {
        super(context);
        initExpandPreference();
        setLayoutResource(R.layout.ccp_preference_contact_list_row);
    }

    // type 0 builds the whole list through a helper, type 1 a single row through a builder
    public ContactListExpandPreference(Context context, int type)
    {
        super(context);
        if (type == 0)
        {
            initExpandPreference();
        }
        else if (type == 1)
        {
            mExpandPreferenceType = 1;
            mBuilder = new ExpandViewBuilder();
        }
        setLayoutResource(R.layout.ccp_preference_contact_list_row);
    }


    public ContactListExpandPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initExpandPreference();
        setLayoutResource(R.layout.ccp_preference_contact_list_row);
    }

    public ContactListExpandPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initExpandPreference();
        setLayoutResource(R.layout.ccp_preference_contact_list_row);
    }

    public void initExpandPreference()
    {
        mExpandPreferenceType = 0;
        // Needs getContext to be valid, so it runs only after the super constructor.
        mHelper = new GroupContactListHelper(getContext());
    }

    public void refreshView()
    {
        notifyChanged();
    }

    @Override
    public void notifyChanged()
    {
        LogUtil.d(TAG, " notifyChanged");
        if(mHelper != null)
        {
            mHelper.refreshPreference();
        }
    }

    public void setExpandArch(IPreferenceScreen screen, String key)
    {
        if(mHelper != null)
        {
            mHelper.addPreference(screen, key);
        }
    }

    public void setChattingMembers(String group, List<IMMember> iMembers)
    {
        if(mHelper != null)
        {
            mHelper.setChattingMembers(group, iMembers);
        }
    }

    public void removeMember(String group, String... members)
    {
        if(mHelper != null)
        {
            mHelper.removeMember(group, members);
        }
    }

    /**
     * Returns this so the setters can be chained, for example
     * setRemovable(true).setCanInvite(false).
     */
    public ContactListExpandPreference setRemovable(boolean removeable)
    {
        if(mHelper != null)
        {
            mHelper.setRemoveable(removeable);
        }
        return this;
    }


    public ContactListExpandPreference setCanInvite(boolean canInvite)
    {
        if(mHelper != null)
        {
            mHelper.setInviteable(canInvite);
        }
        return this;
    }
    @Override
    protected void onBindView(View view)
    {
        // The builder fills the cells before the superclass binding runs.
        if(mExpandPreferenceType == 1)
        {
            mBuilder.onBindView(view);
        }
        super.onBindView(view);
    }

    /**
     * Null unless the row was built with type 1.
     */
    public ExpandViewBuilder getTelescopicBuilder()
    {
        return mBuilder;
    }

    /**
     * Null for a type 1 row or an unknown type.
     */
    public GroupContactListHelper getHelper()
    {
        return mHelper;
    }
}
