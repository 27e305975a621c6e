// Stand-in for the Baijiayun live SDK's user (com.baijiayun.livecore, not served here): one person in a room.
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;

/**
 * A user reduced to an id, name, avatar and type, all fixed at construction.
 */
public class LPUserModel implements IUserModel {
    private final String userId;
    private final String name;
    private final String avatar;
    private final LPConstants.LPUserType type;

    public LPUserModel(String userId, String name, String avatar, LPConstants.LPUserType type) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public LPConstants.LPUserType getType() {
        return type;
    }
}
