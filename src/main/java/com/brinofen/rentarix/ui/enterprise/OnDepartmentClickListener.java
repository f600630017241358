/*
 * Callbacks a host activity implements for department clicks and enterprise-state refreshes.
 */
package com.brinofen.rentarix.ui.enterprise;

import com.brinofen.rentarix.model.enterprise.Department;

public interface OnDepartmentClickListener {

    void onDepartmentClick(Department department);

    void OnEnterpriseInit();
}
