package com.brinofen.rentarix.ui;

/**
 * 不带选项卡的Fragment基类，界面更新、广播和标题栏由CASFragment维护
 */
public abstract class BaseFragment extends CASFragment {

}
