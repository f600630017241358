package com.brinofen.rentarix.consult.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.cb.IPatientsCallback;
import com.brinofen.rentarix.consult.fragment.ConsultTabFragment;
import com.brinofen.rentarix.consult.fragment.IHuFragment;
import com.brinofen.rentarix.consult.fragment.InHospitalFragment;
import com.brinofen.rentarix.consult.fragment.MemberFragment;
import com.brinofen.rentarix.consult.fragment.OutHospitalFragment;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * 我的患者：住院(0)、出院(1)、爱呼用户(2)、会员(3)
 */
public class PatientListsActivity extends AbstractActivity implements IPatientsCallback {

	private static final int[] TAB_IDS = { R.id.patient_tab_in, R.id.patient_tab_out, R.id.patient_tab_ihu,
			R.id.patient_tab_member };
	private static final int[] TAB_TITLES = { R.string.patient_in_hospital, R.string.patient_out_hospital,
			R.string.patient_ihu, R.string.patient_member };

	private ViewPager mPager;
	private EditText mSearch;
	private TextView mEmpty;
	private TextView[] mTabs = new TextView[TAB_IDS.length];
	private ConsultTabFragment[] mFragments = new ConsultTabFragment[TAB_IDS.length];
	private int mCurrent = 0;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_patient_lists;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.my_patient, true, false);
		mSearch = (EditText) findViewById(R.id.patient_search);
		mEmpty = (TextView) findViewById(R.id.patient_empty);
		mPager = (ViewPager) findViewById(R.id.patient_pager);
		for (int i = 0; i < TAB_IDS.length; i++) {
			final int index = i;
			mTabs[i] = (TextView) findViewById(TAB_IDS[i]);
			mTabs[i].setText(TAB_TITLES[i]);
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
		}
		mPager.setOffscreenPageLimit(TAB_IDS.length);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return newTab(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ConsultTabFragment f = (ConsultTabFragment) super.instantiateItem(container, position);
				// 每页按自己的类型读取病人（也用于恢复的页面）
				f.onWhichTabClicked(position);
				mFragments[position] = f;
				return f;
			}

			@Override
			public int getCount() {
				return TAB_IDS.length;
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		mSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				searchData(s.toString());
			}
		});
		selectTab(0);
	}

	private ConsultTabFragment newTab(int position) {
		if (position == 1) {
			return new OutHospitalFragment();
		} else if (position == 2) {
			return new IHuFragment();
		} else if (position == 3) {
			return new MemberFragment();
		}
		return new InHospitalFragment();
	}

	private void selectTab(int position) {
		mCurrent = position;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == position);
		}
		mSearch.setText("");
		if (mFragments[position] != null && mFragments[position].isAdded()) {
			mFragments[position].onWhichTabClicked(position);
		}
	}

	private void searchData(String key) {
		ConsultTabFragment f = mFragments[mCurrent];
		if (f == null || !f.isAdded()) {
			return;
		}
		if (f instanceof InHospitalFragment) {
			((InHospitalFragment) f).searchData(key);
		} else if (f instanceof OutHospitalFragment) {
			((OutHospitalFragment) f).searchData(key);
		} else if (f instanceof IHuFragment) {
			((IHuFragment) f).searchData(key);
		} else if (f instanceof MemberFragment) {
			((MemberFragment) f).searchData(key);
		}
	}

	/**
	 * 弹出菜单是否显示在按钮上方（按钮在屏幕下部时）
	 */
	public boolean isUp(int screenY) {
		return screenY > getResources().getDisplayMetrics().heightPixels * 2 / 3;
	}

	@Override
	public void onUpdate(int type) {
		// 当前页的病人数
		mTabs[mCurrent].setText(getString(TAB_TITLES[mCurrent]) + "(" + type + ")");
		mEmpty.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onUpdateEmptyView(boolean isEmpty) {
		mEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onError(String error) {
		ToastUtil.showMessage(error);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
