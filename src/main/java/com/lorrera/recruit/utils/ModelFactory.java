/*
 * Single access point for building presenters and helper objects for the screens. The factory is a
 * lazily created singleton reached through getInstance. Each create method builds a new object on
 * every call with no caching, so two callers never receive the same instance. Callers own what
 * they receive, and the factory keeps no reference to it or any state of its own. Adding a
 * presenter only needs one more method that follows the same pattern.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;

import com.lorrera.recruit.presenter.AutoApplyPresenter;
import com.lorrera.recruit.presenter.ResumeApplyPresenter;
import com.lorrera.recruit.presenter.ResumeDetailPresenter;
import com.lorrera.recruit.presenter.ResumeFilterHelper;
import com.lorrera.recruit.presenter.ResumeSearchPresenter;
import com.lorrera.recruit.presenter.DownloadListPresenter;
import com.lorrera.recruit.presenter.LoginPresenter;
import com.lorrera.recruit.presenter.MessagePresenter;
import com.lorrera.recruit.presenter.CompanyPresenter;
import com.lorrera.recruit.presenter.RefuseApplyPresenter;
import com.lorrera.recruit.presenter.ApplyListPresenter;
import com.lorrera.recruit.presenter.PayPresenter;
import com.lorrera.recruit.presenter.PayListPresenter;
import com.lorrera.recruit.presenter.SearchResumePresenter;
import com.lorrera.recruit.presenter.FavoritePresenter;
import com.lorrera.recruit.presenter.JobManagePresenter;
import com.lorrera.recruit.presenter.OfflineJobPresenter;
import com.lorrera.recruit.presenter.OnlineJobPresenter;
import com.lorrera.recruit.presenter.InvitePresenter;
import com.lorrera.recruit.presenter.UrgentPromotePresenter;
import com.lorrera.recruit.presenter.TopMarketingPresenter;
import com.lorrera.recruit.presenter.FairSignPresenter;
import com.lorrera.recruit.presenter.RefreshJobPresenter;
import com.lorrera.recruit.presenter.ChatPresenter;
import com.lorrera.recruit.presenter.ConsumeListPresenter;
import com.lorrera.recruit.presenter.SpreadListPresenter;
import com.lorrera.recruit.presenter.BlacklistPresenter;
import com.lorrera.recruit.presenter.ActivityListPresenter;
import com.lorrera.recruit.presenter.CourseListPresenter;
import com.lorrera.recruit.presenter.LecturerActivityPresenter;
import com.lorrera.recruit.presenter.LecturerCoursePresenter;
import com.lorrera.recruit.presenter.ChatJobPresenter;
import com.lorrera.recruit.presenter.NotReplyPresenter;

/**
 * Description:Presenter对象创建工厂,工厂方法
 */

public class ModelFactory {

    /**
     * The constructor is private, so the only instance is the one Holder creates.
     */
    private ModelFactory(){

    }

    /**
     * Holder is loaded on the first call here. JVM class initialisation then builds the single
     * instance exactly once, even with concurrent callers and without explicit locking.
     */
    public static ModelFactory getInstance(){
        return Holder.instance;
    }

    /**
     * Each call gives a fresh object, so two callers never share one.
     */
    public ResumeFilterHelper createResumeFilterHelper(){
        return new ResumeFilterHelper();
    }

    /**
     * 创建活动状态处理帮助类对象
     * @param activity 调用处理的activity
     * @return 活动状态处理帮助类对象
     */
    public StatusHelper createActivityHelper(Activity activity) {
        // The activity goes straight to the helper's constructor. The factory keeps no reference
        // to it, so the helper's lifetime is up to the caller.
        return new StatusHelper(activity);
    }

    /**
     * Each create method from here on follows the same pattern: a no-argument constructor whose
     * result is returned directly, so any further setup falls to the caller.
     */
    public LoginPresenter createLoginPresenter() {
        return new LoginPresenter();
    }

    public ResumeSearchPresenter createResumeSearchPresenter(){
        return new ResumeSearchPresenter();
    }

    public ResumeDetailPresenter createResumeDetailPresenter() {
        return new ResumeDetailPresenter();
    }

    public SearchResumePresenter createSearchResumePresenter(){
        return new SearchResumePresenter();
    }

    public NotReplyPresenter createNotReplyPresenter() {
        return new NotReplyPresenter();
    }

    public ResumeApplyPresenter createResumeApplyPresenter() {
        return new ResumeApplyPresenter();
    }

    public RefuseApplyPresenter createRefuseApplyPresenter() {
        return new RefuseApplyPresenter();
    }

    public AutoApplyPresenter createAutoApplyPresenter() {
        return new AutoApplyPresenter();
    }

    public DownloadListPresenter createDownloadListPresenter() {
        return new DownloadListPresenter();
    }

    public FavoritePresenter createFavoritePresenter() {
        return new FavoritePresenter();
    }

    public JobManagePresenter createJobManagePresenter() {
        return new JobManagePresenter();
    }

    public OfflineJobPresenter createOfflineJobPresenter() {
        return new OfflineJobPresenter();
    }

    public OnlineJobPresenter createOnlineJobPresenter() {
        return new OnlineJobPresenter();
    }

    public InvitePresenter createInvitePresenter() {
        return new InvitePresenter();
    }

    public UrgentPromotePresenter createUrgentPromotePresenter() {
        return new UrgentPromotePresenter();
    }

    public TopMarketingPresenter createTopMarketingPresenter() {
        return new TopMarketingPresenter();
    }

    public ApplyListPresenter createApplyListPresenter() {
        return new ApplyListPresenter();
    }

    public CompanyPresenter createCompanyPresenter() {
        return new CompanyPresenter();
    }

    public FairSignPresenter createFairSignPresenter() {
        return new FairSignPresenter();
    }

    public MessagePresenter createMessagePresenter() {
        return new MessagePresenter();
    }

    public RefreshJobPresenter createRefreshJobPresenter() {
        return new RefreshJobPresenter();
    }

    /**
     * Every call gives a new ChatPresenter. A caller that wants to reuse one across screens must
     * keep the instance itself.
     */
    public ChatPresenter createChatPresenter() {
        return new ChatPresenter();
    }

    public PayPresenter createPayPresenter(){
        return new PayPresenter();
    }

    public ConsumeListPresenter createConsumeListPresenter(){
        return new ConsumeListPresenter();
    }

    public SpreadListPresenter createSpreadListPresenter(){
        return new SpreadListPresenter();
    }

    public PayListPresenter createPayListPresenter(){
        return new PayListPresenter();
    }

    public BlacklistPresenter createBlacklistPresenter() {
        return new BlacklistPresenter();
    }

    public ActivityListPresenter createActivityListPresenter(){
        return new ActivityListPresenter();
    }

    public CourseListPresenter createCourseListPresenter() {
        return new CourseListPresenter();
    }

    public LecturerActivityPresenter createLecturerActivityPresenter() {
        return new LecturerActivityPresenter();
    }

    public LecturerCoursePresenter createLecturerCoursePresenter() {
        return new LecturerCoursePresenter();
    }

    public ChatJobPresenter createChatJobPresenter() {
        return new ChatJobPresenter();
    }

    /**
     * This nested holder delays building the instance until getInstance first touches it, rather
     * than when ModelFactory itself loads.
     */
    private static class Holder{
        private static ModelFactory instance = new ModelFactory();
    }

}
