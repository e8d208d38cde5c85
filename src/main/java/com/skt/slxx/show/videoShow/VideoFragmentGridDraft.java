/*
 * Shows saved draft videos from the draft folder as the first section of a grid, with recommended
 * videos after them handled by the parent class. init_son_data fills videoList from the folder
 * before calling the parent's init_data and appends the draft count to VideosEachTypeCount.
 * loadImage and clickVideoItem treat indices below VideosEachTypeCount.get(0) as drafts and the
 * rest as recommendations.
 */
package com.skt.slxx.show.videoShow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.skt.slxx.Constants;
import com.skt.slxx.assembly.RoundProgressBar;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.commonShow.CommonVideoActivityHasRecommend;
import com.skt.slxx.show.shotVideo.DraftVideoShowActivity;
import com.skt.slxx.tools.Tool;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 草稿页
 */
public class VideoFragmentGridDraft extends VideoFragmentHasCommend {
    public final int pageMaxVideoCount = 10;

    public int videoMaxNum;
    public int curPageNum;
    public int curPageIndex;

    @Override
    public void init_son_data(int videoType, String videoTypeName) {
        File file = new File(Constants.DIY_DRAFT_CALL_SHOW_RES_ABSOLUTE_PATH);
        // listFiles returns null if the folder is missing or unreadable; then videoMaxNum stays 0
        // and no drafts are added.
        File[] files = file.listFiles();

        if(files != null) {
            videoMaxNum = files.length;
            //初始化列表
            for( int i = 0; i < files.length; i++){
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.title = files[i].getName();
                videoInfo.videoPath = files[i].getAbsolutePath();
                videoList.add(videoInfo);
            }

        }

        // Caps the first page at pageMaxVideoCount: 25 drafts give 10, while 4 drafts give 4.
        curPageNum = videoMaxNum <= pageMaxVideoCount ? videoMaxNum : pageMaxVideoCount;

        super.init_data(videoType, videoTypeName);

        //所有栏目都加载完毕
        curVideoTypeAllLoadFinish = true;
        // The draft count stored here is read back through get(0) as the boundary between drafts
        // and recommendations.
        VideosEachTypeCount.add(videoList.size());

        if((videoList.isEmpty()) && (CommonVideoActivityHasRecommend.context != null)){
            CommonVideoActivityHasRecommend.context.showNoResource();
        }
    }

    /**
     * Raw map from grid index to thumbnail bitmap, so each draft is decoded once.
     */
    private Map draftPicCacheList = new HashMap();
    @Override
    public void loadImage(boolean fristType, int videoIndex, ImageView imageView, RoundProgressBar roundProgressBar, Map<Integer, RoundProgressBar> progressBarList) {
        if(videoIndex < VideosEachTypeCount.get(0)){
            Bitmap bitmap;
            // Only a missing or null entry triggers a new 60x60 micro thumbnail extraction.
            if(draftPicCacheList.get(videoIndex) == null){
                bitmap = Tool.getVideoThumbnail(videoList.get(videoIndex).videoPath, 60,60, MediaStore.Video.Thumbnails.MICRO_KIND);
                draftPicCacheList.put(videoIndex, bitmap);
            }
            imageView.setImageBitmap( (Bitmap)draftPicCacheList.get(videoIndex));
        }else{
            // Indices at or past the draft count are recommendations and use the parent's loader.
            super.loadImage(true, videoIndex, imageView, null, null);
        }

    }

    @Override
    protected void clickVideoItem(int index) {
        int fristTypeCount = VideosEachTypeCount.get(0);
        if ( index < fristTypeCount ){
            Intent intent = new Intent(context, DraftVideoShowActivity.class);
            // Tells the show screen that it was opened from the draft list.
            intent.putExtra("from_diy", 1);
            intent.putExtra("videoPath",videoList.get(index).videoPath);
            context.startActivity(intent);

        }else{
            //推荐列表点击事件
            commonClickVideoItem(fristTypeCount, index);
        }
    }

    @Override
    public void dataloadingComplete(boolean isHaveNew, int videoType){
        super.dataloadingComplete(isHaveNew, videoType);
        // Redraws and ends the pull-to-refresh only when new items arrived and both views exist.
        if(isHaveNew && (mAdapter!=null) && (mPullRefreshGridView!=null)){
            mAdapter.notifyDataSetChanged();
            mPullRefreshGridView.onRefreshComplete();
        }
    }
}
