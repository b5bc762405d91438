/*
 * Connects the view to topic operations on an ITopicsOperImp model: listing categories and topics,
 * reading one topic, paging and opening topic videos, counting a play, searching, and creating a
 * topic. Each public method copies its string arguments into new beans and hands them to the model
 * with an anonymous ICommonCallBack. Each callback call ends in exactly one call on the view held
 * in mIView. A reply of the expected class goes to handleSuccess, and any other reply, null
 * included, becomes handleFailed with the fixed parse-failure text. A model failure message is
 * passed through unchanged.
 */
package com.ralnoro.imlz_ishow.presenter;

import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBeanGroup;
import com.ralnoro.imlz_ishow.bean.Topics;
import com.ralnoro.imlz_ishow.bean.TopicsGroup;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;
import com.ralnoro.imlz_ishow.model.Impl.ITopicsOperImp;
import com.ralnoro.imlz_ishow.view.IView;

public class TopicsOperPresenter extends BasePresenter {
    /**
     * Starts as null and is replaced in the constructor, so it is set before any request method
     * can run.
     */
    private ITopicsOperImp mITopicsOperImp = null;
    /**
     * The parameter shares its name with the IView type. Inside this constructor the name means
     * the parameter, which is stored in the inherited mIView.
     */
    public TopicsOperPresenter(IView IView) {
        this.mIView = IView;
        mITopicsOperImp = new ITopicsOperImp();
    }
    //获取话题分类
    public void getTopicCats(){
        mITopicsOperImp.getTopicCats(new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // Topic categories arrive as ThemeCatBeanGroup, the same class used for theme
                // categories, so the view must know which request it made in order to read the
                // result.
                if(object instanceof ThemeCatBeanGroup){
                    ThemeCatBeanGroup themeCatBeanGroup = (ThemeCatBeanGroup)object;
                    mIView.handleSuccess(themeCatBeanGroup);
                }
                else{ //解析失败
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
    //获取话题列表
    public void getTopics(String pg,String cat_id){
        // The list query reuses ThemeCatBean for paging and category, in the same shape as a theme
        // list query.
        ThemeCatBean themeCatBean = new ThemeCatBean();
        themeCatBean.pg = pg;
        themeCatBean.cat_id = cat_id;

        mITopicsOperImp.getTopics(themeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if(object instanceof TopicsGroup){
                    TopicsGroup topicsGroup = (TopicsGroup)object;
                    mIView.handleSuccess(topicsGroup);
                }
                else{ //解析失败
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
    //获取话题详情
    public void getTopicInfo(String topic_id){
        // Only topic_id is set on the query bean. The successful reply is checked against the same
        // Topics class.
        Topics topics= new Topics();
        topics.topic_id = topic_id;
        mITopicsOperImp.getTopicInfo(topics, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if(object instanceof Topics){
                    Topics topics= (Topics) object;
                    mIView.handleSuccess(topics);
                }
                else{ //解析失败
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
    //获取话题视频列表
    public void getTopicVideos(String pg,String topic_id){
        // Paging goes on a ThemeCatBean and the topic id on a separate Topics bean, and the model
        // takes them in that order.
        ThemeCatBean themeCatBean = new ThemeCatBean();
        themeCatBean.pg = pg;
        Topics topics= new Topics();
        topics.topic_id = topic_id;
        mITopicsOperImp.getTopicVideos(themeCatBean, topics, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // getTopicVideosInfo also succeeds with ZanVideoBeanGroup, so both requests give
                // the view results of the same class.
                if(object instanceof ZanVideoBeanGroup){
                    ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) object;
                    mIView.handleSuccess(zanVideoBeanGroup);
                }
                else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
    //获取话题视频详情

    public void getTopicVideosInfo(String user_token,String topic_id,String share_id){
        // Three beans carry the token, topic id and share id. The model receives them in the order
        // user, video, topic, which differs from this method's parameter order.
        UserBean userBean = new UserBean();
        userBean.user_token = user_token;

        Topics topics= new Topics();
        topics.topic_id = topic_id;

        ZanVideoBean zanVideoBean = new ZanVideoBean();
        zanVideoBean.share_id = share_id;

        mITopicsOperImp.getTopicVideosInfo(userBean, zanVideoBean, topics, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if(object instanceof ZanVideoBeanGroup){
                    ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) object;
                    mIView.handleSuccess(zanVideoBeanGroup);
                }
                else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
    //更新话题视频播放次数
    public void upTopicPlayCount(String video_id,String topic_id){

        // Only video_id and topic_id are filled. Success yields a Result, not updated counts.
        ZanVideoBean zanVideoBean = new ZanVideoBean();
        zanVideoBean.video_id = video_id;

        Topics topics= new Topics();
        topics.topic_id = topic_id;
        mITopicsOperImp.upTopicPlayCount(zanVideoBean, topics, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if(object instanceof Result){
                    Result result = (Result)object;
                    mIView.handleSuccess(result );
                }
                else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
    //搜索
    public void search(String pg,String keyword){
        // The query shape matches theme search, but a successful reply here must be a TopicsGroup
        // rather than a ThemeBeanGroup.
        ThemeCatBean themeCatBean = new ThemeCatBean();
        themeCatBean.pg = pg;
        themeCatBean.keyword =keyword;
        mITopicsOperImp.search(themeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if(object instanceof TopicsGroup){
                    TopicsGroup bean = (TopicsGroup)object;
                    mIView.handleSuccess (bean);
                }
                else{
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    //新建话题
    public void createTopic(String user_token, String topic_cat_id,
                            String topic_name, String topic_image,
                            String file_topic, String topic_brief){
        // The token goes on a UserBean, and every topic field, file_topic included, goes on a
        // single Topics bean.
        UserBean userBean = new UserBean();
        userBean.user_token = user_token;

        Topics topics = new Topics();
        topics.topic_cat_id = topic_cat_id;
        topics.topic_name = topic_name;
        topics.topic_image = topic_image;
        topics.file_topic = file_topic;
        topics.topic_brief = topic_brief;

        mITopicsOperImp.createTopic(userBean, topics, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // upTopicPlayCount also uses Result as its success class, so both replies reach
                // the view as the same type.
                if(object instanceof Result){
                    Result bean = (Result) object;
                    mIView.handleSuccess(bean);
                }
                else{
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

}
