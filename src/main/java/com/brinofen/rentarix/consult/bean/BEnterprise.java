/*
 * Groups a list of BDept and a list of BPerson, both given and returned as the same list objects,
 * which may be null until set.
 */
package com.brinofen.rentarix.consult.bean;

import java.util.List;

public class BEnterprise extends EntityJson1 {

    private static final long serialVersionUID = 3362670023854780786L;
    private List<BDept> dept;
    private List<BPerson> person;

    public List<BDept> getDept() {
        return dept;
    }

    public void setDept(List<BDept> dept) {
        this.dept = dept;
    }

    public List<BPerson> getPerson() {
        return person;
    }

    public void setPerson(List<BPerson> person) {
        this.person = person;
    }

}
