/*
 * Holds fifteen fields of one search profile, all set at once by the constructor, while only name
 * and subtitle are read back through getters. The saved JSON the tests read uses these field names
 * as keys, such as instId and subtitle.
 */
package com.valvora.BSPBooks.bean;

/**
 * One profile of a member search, as a row shows it and as Gson saves it.
 */
public class SearchStudentsMessageBean {

    private String settingProfile;
    private String regNo;
    private String img;
    private String instId;
    private String mobile;
    private String name;
    private String message;
    private String id;
    private String createdDate;
    private String instName;
    private String email;
    private boolean invited;
    /**
     * subtitle is the finished line a row shows, for example "Faculty at IIT " with its trailing
     * space, which nothing here trims.
     */
    private String subtitle;
    private String profileUrl;
    private String colorCode;

    /**
     * The arguments are positional and fourteen are String, so swapping two of them, say regNo and
     * mobile, compiles and stores each in the other's field.
     */
    public SearchStudentsMessageBean(String settingProfile, String regNo, String img, String instId, String mobile,
                                     String name, String message, String id, String createdDate, String instName,
                                     String email, boolean invited, String subtitle, String profileUrl, String colorCode) {
        this.settingProfile = settingProfile;
        this.regNo = regNo;
        this.img = img;
        this.instId = instId;
        this.mobile = mobile;
        this.name = name;
        this.message = message;
        this.id = id;
        this.createdDate = createdDate;
        this.instName = instName;
        this.email = email;
        this.invited = invited;
        this.subtitle = subtitle;
        this.profileUrl = profileUrl;
        this.colorCode = colorCode;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
