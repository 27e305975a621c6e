/*
 * Gson model of one practice question plus its local answering state. Server fields start as empty
 * strings or false, so a missing key leaves those defaults. The transient fields are skipped by
 * Gson and live only in memory. isAnswered, isRight and toRecord build on one another to turn
 * userAnswer and timeSpent into the QuestionRecord type that SaveRecordsRequest sends.
 */
package com.jallevo.app.qqk.network;

import com.google.gson.annotations.SerializedName;
import com.jallevo.app.qqk.exam.QuestionRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一道试题。type 为 "4" 时是填空（输入）题，"5" 是多选题，其它为单选题；选项按 A、B、C… 编号，
 * 选择题的答案是选项字母（多选如 "ACD"）。后几个字段是作答时的本地状态。
 */
public class ExerciseQuestionResponse {
    /**
     * A JSON null still overwrites these defaults with null.
     */
    @SerializedName("id")
    private String id = "";
    @SerializedName("type")
    private String type = "";
    /** 题干（填空题为病例、材料） */
    @SerializedName("title")
    private String title = "";
    /** 题目内容（填空题的问题） */
    @SerializedName("content")
    private String content = "";
    @SerializedName("image")
    private String image = "";
    @SerializedName("options")
    private List<String> options = new ArrayList<>();
    @SerializedName("answer")
    private String answer = "";
    @SerializedName("analysis")
    private String analysis = "";
    @SerializedName("knowledge_point")
    private String knowledgePoint = "";
    @SerializedName("source_title")
    private String sourceTitle = "";
    /** 全站正确率 */
    @SerializedName("right_rate")
    private String rightRate = "";
    @SerializedName("user_answer")
    private String userAnswer = "";
    @SerializedName("is_collected")
    private boolean collected;

    /** 答完后显示对错与解析 */
    private transient boolean showResult;
    /** 未作答直接看解析：作答锁定，解析显示 */
    private transient boolean showParse;
    private transient boolean exerciseMode;
    /**
     * Seconds spent on this question, following QuestionRecord's time. It stays 0 unless
     * setTimeSpent is called.
     */
    private transient int timeSpent;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public List<String> getOptions() {
        return options;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getKnowledgePoint() {
        return knowledgePoint;
    }

    public void setKnowledgePoint(String knowledgePoint) {
        this.knowledgePoint = knowledgePoint;
    }

    public String getSourceTitle() {
        return sourceTitle;
    }

    public void setSourceTitle(String sourceTitle) {
        this.sourceTitle = sourceTitle;
    }

    public String getRightRate() {
        return rightRate;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    /**
     * Null, empty and whitespace-only answers all count as unanswered.
     */
    public boolean isAnswered() {
        return userAnswer != null && !userAnswer.trim().isEmpty();
    }

    /** 选择题比较选项字母（多选不论顺序），填空题比较去掉首尾空白的文字 */
    public boolean isRight() {
        // An unanswered question is never right, whatever answer holds.
        if (!isAnswered()) {
            return false;
        }
        // Fill-in text is compared case-sensitively after trimming: " Aspirin" matches "Aspirin",
        // but "aspirin" does not.
        if ("4".equals(type)) {
            return userAnswer.trim().equals(answer.trim());
        }
        // Example: userAnswer "ca " and answer "AC" both become "AC", so the order and case of the
        // picked letters do not matter. A repeated letter, as in "AAC", does not match.
        return sortedLetters(userAnswer).equals(sortedLetters(answer));
    }

    private static String sortedLetters(String letters) {
        char[] chars = letters.trim().toUpperCase().toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    /**
     * collect and uncollect change only this local flag; nothing here contacts the server.
     */
    public void collect() {
        collected = true;
    }

    public void uncollect() {
        collected = false;
    }

    public boolean getShowResult() {
        return showResult;
    }

    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    public boolean getShowParse() {
        return showParse;
    }

    public void setShowParse(boolean showParse) {
        this.showParse = showParse;
    }

    public boolean getExerciseMode() {
        return exerciseMode;
    }

    public void setExerciseMode(boolean exerciseMode) {
        this.exerciseMode = exerciseMode;
    }

    public void setTimeSpent(int timeSpent) {
        this.timeSpent = timeSpent;
    }

    /** 作答记录；未作答的题没有记录 */
    public QuestionRecord toRecord() {
        // Callers building a list of records must drop these nulls.
        if (!isAnswered()) {
            return null;
        }
        // Example: answer "B", userAnswer "b" and timeSpent 12 give the record (id, "b", "1",
        // "12"). The answer is stored as typed, not normalised.
        return new QuestionRecord(id, userAnswer, isRight() ? "1" : "0", String.valueOf(timeSpent));
    }
}
