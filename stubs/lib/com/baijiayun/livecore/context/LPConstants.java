// Stand-in for the Baijiayun live SDK's constants (com.baijiayun.livecore, not served here): user types and slide modes.
package com.baijiayun.livecore.context;

public class LPConstants {
    public enum LPUserType { Student, Teacher, Assistant }

    public enum LPPPTShowWay { SHOW_FULL_SCREEN }
}
