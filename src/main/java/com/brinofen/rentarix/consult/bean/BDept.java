/*
 * Holds one department: an int id, a name and the int id of its parent department. Unset ints stay
 * 0, so a 0 cannot be told apart from a missing value.
 */
package com.brinofen.rentarix.consult.bean;

public class BDept {

    private int department_id;
    private String department_name;
    private int parent_dept;

    public int getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(int department_id) {
        this.department_id = department_id;
    }

    public int getParent_dept() {
        return parent_dept;
    }

    public void setParent_dept(int parent_dept) {
        this.parent_dept = parent_dept;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

}
