/*
 * Holds URL constants and three static helpers with no shared state: one converts a work
 * question's answers into the answer entity type, one picks the score icon for a homework answer
 * type, and one produces a circled-number character.
 */
package net.fenrezo.wisdom.xuelewisdom.utils;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;

public class ConstantHelper {
    public static final String service_protocol = "http://help.app.example/protocol/service_protocol.html";
    public static final String privacy_protocol = "http://help.app.example/protocol/privacy_protocol.html";

    /**
     * Built by concatenation, yet still a compile-time constant string.
     */
    public static final String upload_host = "https://" + "ul" + ".app.example/";
    public static final String upload_head = "http://" + "avatar" + ".app.example/";
    public static final String share = "http://m.app.example/appcard.html";

    //测试机猴子
    public static final String TEMP_MONKEY_TAG = "TEMP_MONKEY_TAG";


    /**
     * Returns null, not an empty list, when the input is null or empty; otherwise it returns a new
     * list in the same order, copying each answer's content, id and correctness.
     */
    public static List<M_Question.AnswersEntity> transAnswer(List<M_Question_work.Answers> answersList) {
        List<M_Question.AnswersEntity> answerList = null;
        if (answersList != null && !answersList.isEmpty()) {
            // Sized to the input up front since exactly one entity is added per answer.
            answerList = new ArrayList<>(answersList.size());
            for (int i = 0, size = answersList.size(); i < size; i++) {
                M_Question_work.Answers serverAnswer = answersList.get(i);
                M_Question.AnswersEntity answersEntity = new M_Question.AnswersEntity();
                answersEntity.setAnswerContent(serverAnswer.getAnswerContent());
                answersEntity.setAnswerId(serverAnswer.getAnswerId());
                answersEntity.setIsCorrect(serverAnswer.getIsCorrect());
                answerList.add(answersEntity);
            }
        }
        return answerList;
    }

    /**
     * Maps a HOME_WORK_SCORE_TYPE_* code to a mipmap resource id; NOT_CHECK and any unknown code
     * fall through to the un-corrected icon.
     */
    public static int getHomeWorkScoreTypeId(int answerType) {
        switch (answerType) {
            case Constant.HOME_WORK_SCORE_TYPE_A:
                return R.mipmap.ic_work_score_a;
            case Constant.HOME_WORK_SCORE_TYPE_B:
                return R.mipmap.ic_work_score_b;
            case Constant.HOME_WORK_SCORE_TYPE_C:
                return R.mipmap.ic_work_score_c;
            case Constant.HOME_WORK_SCORE_TYPE_D:
                return R.mipmap.ic_work_score_d;
            case Constant.HOME_WORK_SCORE_TYPE_CORRECT:
                return R.mipmap.ic_work_score_right;
            case Constant.HOME_WORK_SCORE_TYPE_WRONG:
                return R.mipmap.ic_work_score_wrong;
            case Constant.HOME_WORK_SCORE_TYPE_NOT_DO:
                // The not-done icon depends on the signed-in role: teachers get one image,
                // everyone else another.
                if (XLLoginHelper.getInstance().isTeacher()) {
                    return R.mipmap.ic_work_uncorrect_score_undo;
                } else {
                    return R.mipmap.ic_do_homework;
                }
            case Constant.HOME_WORK_SCORE_TYPE_NOT_CHECK:
            default:
                return R.mipmap.ic_work_score_un_correct;
        }
    }

    // 9312 是带圈数字 ① 的字符码
    public static String getCircleText(int index) {
        // Index 0 gives ① and 19 gives ⑳; larger indexes go past the circled numbers 1 to 20 into
        // other characters, and negative ones into those before.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append((char) (9312 + index));
        return stringBuilder.toString();
    }


}
