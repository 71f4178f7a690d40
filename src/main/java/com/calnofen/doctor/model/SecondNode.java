package com.calnofen.doctor.model;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * Patient row of the patient tree (a leaf under a FirstNode group).
 */
public class SecondNode extends BaseNode {
    /**
     * All fields are final, so a changed patient needs a new node.
     */
    private final String teamId;
    private final String patientId;
    private final String avatar;
    private final String name;
    private final int sex;
    private final String time;
    private final String reason;
    /**
     * A String here, unlike the int age of search rows, so convert it when building from them.
     */
    private final String age;

    /**
     * The first argument is the list of the group this row goes in; a leaf has no children of its
     * own, so it is not kept.
     */
    public SecondNode(List<BaseNode> siblings, String teamId, String patientId, String userId, String avatar,
                      String name, int sex, String time, String reason, String age) {
        this.teamId = teamId;
        this.patientId = patientId;
        this.avatar = avatar;
        this.name = name;
        this.sex = sex;
        this.time = time;
        this.reason = reason;
        this.age = age;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public String getTime() {
        return time;
    }

    public String getReason() {
        return reason;
    }

    public String getAge() {
        return age;
    }

    @Override
    public List<BaseNode> getChildNode() {
        // Returning null marks this node as a leaf, so the tree expands nothing below it.
        return null;
    }
}
