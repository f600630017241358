/*
 * Lets the user browse external storage one directory at a time and pick a non-empty file,
 * returning its name and path as the activity result. FileBrowserActivity keeps a breadcrumb row
 * in a navigation view, with one radio-button crumb per opened directory. It also keeps a fragment
 * back stack whose entry i was pushed when crumb i+1 was added. FileSelectorFragment lists one
 * directory through FileAdapter, with directories sorted first. A tap on a directory calls back
 * into the activity, which pushes a new fragment and crumb. Back presses and crumb taps pop the
 * back stack and trim the crumbs so the two stay the same length.
 */
package com.brinofen.rentarix.ui.im;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.im.SDCardFile;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPListFragment;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.base.CCPNavigationView;
import com.brinofen.rentarix.ui.base.CCPRadioButton;
import com.brinofen.rentarix.ui.base.CCPSmoothHorizontalScrollView;
import com.brinofen.rentarix.ui.im.utils.MimeTypesTools;
import com.brinofen.rentarix.utils.DensityUtil;
import com.brinofen.rentarix.utils.ImageUtil;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileBrowserActivity extends CASActivity implements OnFileSelecterClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.file_browser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.app_title_file_browser);
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                return false;
            }
        });

        initResourceRf();
        initNavigationPixelSize();
        // This call must come after initResourceRf and initNavigationPixelSize, because it reads
        // mNavigationView, layoutParams, stepDrawable and the tab sizes. The "TAG_DEFAULT_TAB" tag
        // clears any existing crumbs before the root crumb is added.
        initNavigationView("TAG_DEFAULT_TAB", "SDcard");

        // When the activity is recreated, the fragment manager restores the existing fragments, so
        // a new root fragment is only added on a fresh start.
        if(savedInstanceState == null) {
            // First-time init; create fragment to embed in activity.
            Fragment newFragment  = FileSelectorFragment.newInstance(mStackLevel);
            getSupportFragmentManager().beginTransaction().add(R.id.file_fragment, newFragment).commit();
        }else{
            mStackLevel = savedInstanceState.getString(FileSelectorFragment.EXTRA_URI);
        }
    }

    @Override
    protected void onUpdateUI(Document document) throws Exception {

    }

    /**
     * Path of the directory most recently pushed by addFragmentToStack; it is null until the first
     * directory is opened.
     */
    public String mStackLevel;



    private void initResourceRf() {
        mSmoothHorizontalScrollView = (CCPSmoothHorizontalScrollView) findViewById(R.id.navigation_scroll_view);
        mNavigationView = (CCPNavigationView) findViewById(R.id.navigation_view);
    }

    /**
     * These layout params are shared by every crumb, giving each one small right and bottom
     * margins.
     */
    private LinearLayout.LayoutParams layoutParams;
    private Drawable stepDrawable;
    private int mNavTabWidth;
    private int mNavTabHeight;
    /**
     * Reads the tab sizes, margins and separator drawable once, so initNavigationView can reuse
     * them for every crumb.
     */
    private void initNavigationPixelSize() {
        mNavTabWidth = getResources().getDimensionPixelSize(R.dimen.DefaultTabbarWidth);
        mNavTabHeight = getResources().getDimensionPixelSize(R.dimen.DefaultTabbarHeight);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DensityUtil.getMetricsDensity(this, 3.0F);
        layoutParams.bottomMargin = DensityUtil.getMetricsDensity(this, 1.0F);
        stepDrawable = ImageUtil.getDrawables(this, R.drawable.step);
    }


    /**
     * Called through onFileSelecter when a directory row is tapped; it shows that directory in a
     * new fragment and appends a matching crumb.
     */
    void addFragmentToStack(String uri) {
        mStackLevel = uri;
        File file = new File(uri);
        Fragment newFragment = FileSelectorFragment.newInstance(mStackLevel);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A new listener is registered on every call. When the back stack shrinks after a back key
        // press, it removes the crumb that onKeyDown recorded in lastRadioButton, but only if that
        // view is still in the row.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if(lastRadioButton != null && mNavigationView.indexOfChild(lastRadioButton) != -1){
                    mNavigationView.removeView(lastRadioButton);
                }
                LogUtil.d(LogUtil.getLogUtilsTag(FileBrowserActivity.class), "onBackStackChanged");
            }
        });

        // Replace whatever is in the file_fragment view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        ft.replace(R.id.file_fragment, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The back-stack entry is named after the directory, and its index lines up with the crumb
        // that precedes the new one.
        ft.addToBackStack(file.getName());

        // Commit the transaction
        ft.commit();
        // The crumb is tagged with the full path and labelled with the bare directory name.
        initNavigationView(String.valueOf(mStackLevel), file.getName());
    }

    private View lastRadioButton;
    private CCPSmoothHorizontalScrollView mSmoothHorizontalScrollView;
    private CCPNavigationView mNavigationView;


    @SuppressWarnings("deprecation")
    private void initNavigationView(final String hierarchy, String fileName) {
        if("TAG_DEFAULT_TAB".equals(hierarchy)) {
            mNavigationView.removeAllViews();
        }
        CCPRadioButton btn = new CCPRadioButton(this, null, R.style.CCPStyleTabButton);
        btn.setMaxHeight(mNavTabHeight);
        btn.setMinimumHeight(mNavTabHeight);
        btn.setMinimumWidth(mNavTabWidth);
        btn.setBackgroundResource(R.drawable.list_item_selector);
        if(mNavigationView.getChildCount() != 0) {
            btn.setCompoundDrawables(stepDrawable, null, null, null);
            btn.setCompoundDrawablePadding(DensityUtil.getMetricsDensity(this, 3.0F));
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the last crumb does nothing. Tapping crumb i pops back-stack entry i
                // inclusive and removes every crumb after i. For example, with crumbs [SDcard, A,
                // B] and entries [A, B], tapping SDcard (index 0) pops both entries and leaves
                // only SDcard.
                int index = mNavigationView.indexOfChild(v);
                int count = mNavigationView.getChildCount();
                if(index != count-1){
                    final FragmentManager fm = getSupportFragmentManager();
                    int backStackCount = fm.getBackStackEntryCount();
                    if(backStackCount > 0 && index >=0 && count-index-1 >0 ) {
                        fm.popBackStack(fm.getBackStackEntryAt(index).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        mNavigationView.removeViews(index+1, count-index-1);
                    }else{
                        // With no back-stack entries to pop, tapping a crumb other than the last
                        // closes the browser.
                        FileBrowserActivity.this.finish();
                    }
                }
            }
        });
        btn.setViewText(fileName);
        btn.setTag(hierarchy);
        btn.setClickable(true);
        btn.setChecked(true);
        mNavigationView.addView(btn, layoutParams);
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here, repeats are ignored. It records the last
        // crumb so the back-stack listener can remove it once the default handling pops the
        // fragment.
        if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            Log4Util.d("CASTelephone." + FileBrowserActivity.class.getSimpleName(), "keycode back , keyCode: "+keyCode);
            if(mNavigationView==null||mNavigationView.getChildCount()<=0){
                return super.onKeyDown(keyCode, event);
            }
            lastRadioButton = mNavigationView.getChildAt(mNavigationView.getChildCount()-1);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFileSelecter(String uri, int fileType) {
        if(fileType != 0) {
            addFragmentToStack(uri);
        }
    }


    /**
     * 文件查询
     *
     */
    public static class FileSelectorFragment extends CCPListFragment {
        /**
         * The same key is used for the fragment's directory argument, for the picked file path in
         * the result intent, and for the value read back in onCreate.
         */
        public static final String EXTRA_URI = "file_uri";
        public static final String FILE_NAME = "file_name";
        public OnFileSelecterClickListener mFileSelecterClickListener;
        public FileAdapter mFileAdapter;
        public String mFileUri;

        /**
         * Creates a fragment listing the given directory, or the
         * external storage root when none is given.
         */
        static FileSelectorFragment newInstance(String hierarchy) {
            FileSelectorFragment f = new FileSelectorFragment();

            // Supply the directory path as an argument.
            if(!TextUtils.isEmpty(hierarchy)) {
                Bundle args = new Bundle();
                args.putString(EXTRA_URI, hierarchy);
                f.setArguments(args);
            }
            return f;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Inside LauncherUI no listener is set, so mFileSelecterClickListener stays null
            // there.
            if(!(activity instanceof LauncherUI)){
                // This makes sure that the container activity has implemented
                // the callback interface. If not, it throws an exception.
                try {
                    mFileSelecterClickListener = (OnFileSelecterClickListener) activity;
                } catch (ClassCastException e) {
                    throw new ClassCastException(activity.toString() + " must implement OnFileSelecterClickListener");
                }
            }
        }

        public ArrayList<SDCardFile> sFiles;
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (sFiles == null) {
                return;
            }
            for(SDCardFile file : sFiles) {
                releaseUIUpdated(file);
            }
            sFiles.clear();
            sFiles = null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mFileUri = (getArguments() != null) ? (getArguments().getString(EXTRA_URI)):FileAccessor.getExternalStorePath();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setEmptyText(getString(R.string.empty_folder));
            mFileAdapter = new FileAdapter(getActivity());
            setListAdapter(mFileAdapter);
            // The list stays in its loading state until inflateListView shows it. It never leaves
            // that state if external storage is missing or the directory does not exist.
            setListShown(false);
            if(!FileAccessor.isExistExternalStore()) {
                return;
            }
            initializationFileDirectory(mFileUri);
        }

        @Override
        protected boolean isPullRefreshEnabled() {
            return false;
        }

        @Override
        protected void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);
            LogUtil.d(LogUtil.getLogUtilsTag(FileSelectorFragment.class), "onListItemClick EXTRA_URI " + mFileUri+" ,position " + position);

            if(getListView() != null) {
                // List positions include header rows, so they are shifted down by the header count
                // before the adapter lookup. Taps on the headers themselves are ignored.
                int headerViewsCount = getListView().getHeaderViewsCount();
                if (position >= headerViewsCount) {
                    int _position = position - headerViewsCount;
                    SDCardFile sdCardFile = (SDCardFile) getListAdapter().getItem(_position);
                    if (sdCardFile != null) {
                        if (!sdCardFile.isDirectory()) {
                            showFileDetails(sdCardFile);
                        } else {
                            mFileSelecterClickListener.onFileSelecter(sdCardFile.getAbsolutePath(), sdCardFile.isDirectory() ? 1 : 0);
                        }
                    }
                }
            }
        }

        /**
         * Shows the file's name and size in a confirm dialog. OK returns the name and absolute
         * path as RESULT_OK and closes the browser, while cancel only closes the dialog.
         */
        private void showFileDetails(SDCardFile sdCardFile) {
            if (sdCardFile != null || FileAccessor.isExistExternalStore()) {
                File _file = new File(sdCardFile.getAbsolutePath());
                if (_file.exists()) {
                    String fileName = _file.getName();
                    String filePath = _file.getAbsolutePath();

                    long length = _file.length();
                    // Empty files cannot be picked; a toast explains this and no dialog opens.
                    if (length == 0) {
                        ToastUtil.showMessage(R.string.choose_uploadfile_invalidate);
                        return;
                    }
                    String fileSize = "";
                    // Examples: 512 bytes gives "512bytes", 5000 bytes gives "4 KB" by integer
                    // division, and 3145728 bytes gives "3.00 MB".
                    if (length < 1024) {
                        fileSize = length + "bytes";
                    } else if (length >= 1024 && length < 1024 * 1024) {
                        fileSize = (length / 1024) + " KB";
                    } else {
                        DecimalFormat df = new DecimalFormat("##0.00");
                        fileSize = df.format(length / (1024 * 1024.0)) + " MB";
                    }
                    CCPAlertBuilder builder = new CCPAlertBuilder(getActivity());
                    builder.setMessage(getString(R.string.file_name) + fileName
                            + "\n" + getString(R.string.file_size) + fileSize)
                            .setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getActivity(), ChattingUI.class);
                                    intent.putExtra(FILE_NAME, fileName);
                                    intent.putExtra(EXTRA_URI, filePath);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    dialog.dismiss();
                                    getActivity().finish();
                                }
                            }).setNegativeButton(R.string.dialog_cancel_button, null);
                    CCPAlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }

        /**
         * 初始化文件目录
         *
         */
        private void initializationFileDirectory(String uri){
            File fileRoot = new File(uri);
            if (fileRoot.exists()) {
                // listFiles returns null when the path cannot be read as a directory, so an empty
                // array is used and the empty-folder text is shown.
                File[] files = fileRoot.listFiles();
                inflateListView(files != null ? files : new File[0]);
            }
        }

        /**
         * 遍历当前目录下的文件
         *
         */
        private void inflateListView(File[] files) {
            ArrayList<File> tempFile = new ArrayList<File>();
            if (sFiles == null) {
                sFiles = new ArrayList<SDCardFile>();
            }
            sFiles.clear();

            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                SDCardFile sFile = new SDCardFile();
                sFile.fileName = file.getName();
                sFile.absolutePath = file.getAbsolutePath();
                Drawable drawable;
                if (file.isDirectory()) {
                    drawable = getResources().getDrawable(R.drawable.files_icon);
                    sFile.isDirectory = true;
                } else {
                    // 根据文件类型判断加载图标
                    drawable = MimeTypesTools.getDrawableForFileName(getActivity(),file.getName());
                    sFile.isDirectory = false;
                }
                if (drawable == null) {
                    drawable = getResources().getDrawable(R.drawable.file_unkonw_icon);
                }
                sFile.drawable = drawable;
                if (!sFile.isHidden()) {
                    tempFile.add(file);
                    sFiles.add(sFile);
                }
            }

            if (tempFile != null) {
                Collections.sort(tempFile, new Comparator<File>() {
                    @Override
                    public int compare(File lsdfile, File rsdfile) {
                        boolean l = lsdfile.isDirectory();
                        boolean r = rsdfile.isDirectory();
                        if (!l && !r) {
                            return lsdfile.compareTo(rsdfile);
                        } else {
                            if (l && r) {
                                return lsdfile.compareTo(rsdfile);
                            } else {
                                return l ? -1 : 1;
                            }
                        }
                    }
                });
            }

            // Directories come before files, and within each group the order comes from
            // SDCardFile.compareTo.
            Collections.sort(sFiles, new Comparator<SDCardFile>() {
                @Override
                public int compare(SDCardFile lsdfile, SDCardFile rsdfile) {
                    boolean l = lsdfile.isDirectory();
                    boolean r = rsdfile.isDirectory();
                    if (!l && !r) {
                        return lsdfile.compareTo(rsdfile);
                    } else {
                        if (l && r) {
                            return lsdfile.compareTo(rsdfile);
                        } else {
                            return l ? -1 : 1;
                        }
                    }
                }
            });
            mFileAdapter.setData(sFiles);
            setListShown(true);
        }

        @Override
        protected void onUpdateUI(Document document) throws Exception {

        }

        @Override
        protected void onReleaseTabUI() {

        }

        @Override
        protected void onTabFragmentClick() {

        }
    }

    /**
     * The resource id passed to super is 0 because getView inflates list_item_file itself.
     */
    public static class FileAdapter  extends ArrayAdapter<SDCardFile> {
        private final LayoutInflater mInflater;

        public FileAdapter(Context context) {
            super(context, 0);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Replaces all rows with the given list; a null list leaves the adapter empty.
         */
        public void setData(List<SDCardFile> data) {
            clear();
            if (data != null) {
                for (SDCardFile appEntry : data) {
                    add(appEntry);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            final ViewHolder mViewHolder;
            // A recycled view without a ViewHolder tag is not reused, and a fresh row is inflated
            // instead.
            if (convertView == null || convertView.getTag() == null) {
                view = mInflater.inflate(R.layout.list_item_file, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.icon = (ImageView) view.findViewById(R.id.icon);
                mViewHolder.text = (TextView) view.findViewById(R.id.text);
                view.setTag(mViewHolder);
            } else {
                view = convertView;
                mViewHolder = (ViewHolder) view.getTag();
            }

            SDCardFile sFile = getItem(position);
            if (sFile != null) {
                mViewHolder.text.setText(sFile.fileName);
                mViewHolder.icon.setImageDrawable(sFile.drawable);
            }
            return view;
        }

        class ViewHolder {
            ImageView icon;
            TextView text;
        }
    }

}
