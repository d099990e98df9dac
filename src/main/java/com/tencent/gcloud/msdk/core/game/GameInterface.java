package com.tencent.gcloud.msdk.core.game;

/**
 * The game plugin the MSDK core creates by class name; each call answers through
 * IT.onPluginRetCallback with its seqId.
 */
public interface GameInterface {

    void setup(String seqId, String extraStr);

    void showLeaderBoard(String leaderBoard, String seqId, String extraStr);

    void setScore(String leaderBoard, int score, String seqId, String extraStr);

    void showAchievement(String seqId, String extraStr);

    void unlockAchieve(String achieve, double count, String seqId, String extraStr);
}
