/*
 * Holds one group's guid and name and its ChildNew members. smsPerson starts null until assigned.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;
import java.util.List;

public class GroupNew implements Serializable {
    public String grpGuid;
    public String grpName;
    public List<ChildNew> smsPerson;
}
