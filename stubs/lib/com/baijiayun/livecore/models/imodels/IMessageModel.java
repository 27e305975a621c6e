// Stand-in for the Baijiayun live SDK's chat message model (com.baijiayun.livecore, not served here).
package com.baijiayun.livecore.models.imodels;

public interface IMessageModel {
    IUserModel getFrom();

    String getContent();
}
