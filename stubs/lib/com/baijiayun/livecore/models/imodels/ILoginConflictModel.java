// Stand-in for the Baijiayun live SDK's login conflict notice (com.baijiayun.livecore, not served here).
package com.baijiayun.livecore.models.imodels;

public interface ILoginConflictModel {
}
