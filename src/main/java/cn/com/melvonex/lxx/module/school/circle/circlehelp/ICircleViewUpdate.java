/*
 * Declares callbacks for updating a circle list: adding a comment, adding or removing a like at a
 * list position, removing a post, and handling a deleted comment by id.
 */
package cn.com.melvonex.lxx.module.school.circle.circlehelp;

import cn.com.melvonex.lxx.module.school.circle.bean.CircleDiscussBean;

public interface ICircleViewUpdate {
    /**
     * Type codes 0 for a public comment and 1 for a reply.
     */
    public static final int TYPE_PUBLIC_COMMENT = 0;
    public static final int TYPE_REPLY_COMMENT = 1;

    void updateCommentListListener(int commentId, CircleDiscussBean discussBean);

    void addPariseListener(int position, long operatorUserId, String operatorUserName);

    void removePariseListener(int position);

    void removeCircleListener(int position);

    void onCircleHasDeleted(int commentId);
}
