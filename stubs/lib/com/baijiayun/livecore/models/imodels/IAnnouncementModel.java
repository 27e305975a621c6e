// Stand-in for the Baijiayun live SDK's announcement model (com.baijiayun.livecore, not served here).
package com.baijiayun.livecore.models.imodels;

public interface IAnnouncementModel {
    String getContent();

    String getLink();
}
