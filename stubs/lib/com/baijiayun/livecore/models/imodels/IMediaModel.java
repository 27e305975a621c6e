// Stand-in for the Baijiayun live SDK's published stream model (com.baijiayun.livecore, not served here).
package com.baijiayun.livecore.models.imodels;

public interface IMediaModel {
    IUserModel getUser();

    boolean isVideoOn();

    boolean isAudioOn();
}
