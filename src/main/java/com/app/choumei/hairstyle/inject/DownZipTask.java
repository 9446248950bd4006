/*
 * Downloads a zip from a URL and saves it under UrlConst.zipDir. It then checks the zip, unpacks
 * it into a folder under UrlConst.unZipDir named after the file, and deletes the zip. Progress
 * reaches the ProgressBar through publishProgress. Calling setStopFlag(true) ends the read loop
 * and sends the task down the failure path. The outcome updates the download button passed to the
 * constructor and the MoreHairsCategoryEntity stored in that button's tag.
 */
package com.app.choumei.hairstyle.inject;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.MoreHairsCategoryEntity;
import com.app.choumei.hairstyle.util.FileUtils;
import com.app.choumei.hairstyle.util.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownZipTask extends AsyncTask<String, Integer, Boolean> {

    private ProgressBar mProgressBar;

    private Context mContext;

    private TextView dlTv;

    private RelativeLayout progressRl;

    private boolean stopFlag = false;

    private MoreHairsCategoryEntity mEntity;

    public DownZipTask(Context context, ProgressBar mProgressBar,
                       RelativeLayout progressRl, TextView dlTv) {
        this.mProgressBar = mProgressBar;
        this.progressRl = progressRl;
        this.dlTv = dlTv;
        this.mContext = context;

        // dlTv must already carry a MoreHairsCategoryEntity under R.string.tag_down_obj, or this
        // cast fails; onPostExecute uses the entity to clear its loading state and as the
        // broadcast extra.
        mEntity = (MoreHairsCategoryEntity) dlTv
                .getTag(R.string.tag_down_obj);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // 判断下载条件和返回条件
        boolean dealFlag = true;

        String dlUrl = params[0];
        // Example: ".../pack/style01.zip" gives fileName "style01.zip", the zip path zipDir +
        // "style01.zip" and the unpack folder unZipDir + "style01/". The name must contain a dot,
        // because lastIndexOf returning -1 makes substring throw before the try is reached.
        String fileName = dlUrl.substring(dlUrl
                .lastIndexOf(File.separator) + 1);
        // 确定本地zip的存放路径
        String localZipPath = UrlConst.zipDir + fileName;
        File zipFile = new File(localZipPath);
        // 确定解压后new File的路径
        String unzipPath = UrlConst.unZipDir
                + fileName.substring(0, fileName.lastIndexOf(".")) + File.separator;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        HttpGet httpGetRequest = new HttpGet(dlUrl);
        HttpResponse mResponse;
        HttpClient mHttpClient = new DefaultHttpClient();
        try {
            mResponse = mHttpClient.execute(httpGetRequest);

            // 返回码200时成功接收
            if (mResponse.getStatusLine().getStatusCode() == 200) {
                // 获得响应信息
                HttpEntity httpEntity = mResponse.getEntity();
                bis = new BufferedInputStream(httpEntity.getContent());
                fos = new FileOutputStream(zipFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);

                // 获取文件大小
                long length = httpEntity.getContentLength();

                // 每次读取的长度
                int len = 0;
                // 记录下载进度
                int count = 0;
                byte[] buf = new byte[256];
                // The stop flag is tested once per 256-byte chunk, so a stop request takes effect
                // after the current read returns.
                while ((len = bis.read(buf)) != -1 && stopFlag == false) {
                    // 写入到文件中
                    bos.write(buf, 0, len);
                    count += len;
                    // Flushing each chunk pushes the buffered bytes into fos, so the file on disk
                    // holds everything read by the time the loop ends.
                    bos.flush();
                    // 计算进度
                    int progress = length > 0 ? (int) (count * 100L / length) : 0;
                    publishProgress(progress);
                }

                // A stop leaves a partial zip, so throwing here routes control to the catch, which
                // returns false instead of unpacking.
                if (stopFlag) {
                    // 强制跳到catch做收尾
                    throw new Exception();
                }

                // 解压zip压缩文件（没有手动停止）
                checkZipEntries(localZipPath, unzipPath);
                // This runs only after checkZipEntries has found every entry resolving inside
                // unzipPath; an entry outside it throws IOException into the catch.
                ZipUtils.UnZipFolder(localZipPath, unzipPath);
            } else {
                dealFlag = false;
            }
        } catch (Exception e) {
            // Every failure after the request ends here, including a stop and a rejected zip
            // entry, and the partly unpacked folder is removed.
            dealFlag = false;
            // 删除在解压zip的过程中生成的文件
            FileUtils.deleteDirectory(unzipPath);

        } finally {
            // 无论成功与否都删除本地zip文件
            zipFile.delete();
            try {
                if (bis != null) {
                    bis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Each task builds its own DefaultHttpClient, so shutting down its connection manager
            // releases only that client's connections.
            mHttpClient.getConnectionManager().shutdown();
        }
        return dealFlag;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Both outcomes end the entity's loading state, hide the progress bar and show the button
        // again. On success the button is disabled and two fragments are told through broadcasts.
        // On failure it is re-enabled for a retry.
        progressRl.setVisibility(View.GONE);
        dlTv.setVisibility(View.VISIBLE);
        mEntity.setLoadingNow(false);
        if (result) {

            dlTv.setClickable(false);
            dlTv.setText(R.string.hairs_museum_down_loaded);
            dlTv.setBackgroundResource(R.drawable.morehairs_cateshow_dled_tv_selector);
            Intent mIntent = new Intent("com.app.choumei.hairstyle.MoreHairDlFragment.update");
            mIntent.putExtra("DownInfo", mEntity);
            mContext.sendBroadcast(mIntent);
            Intent mIntent1 = new Intent(
                    "com.app.choumei.hairstyle.MoreHairMuseumFragment.update");
            mContext.sendBroadcast(mIntent1);

        } else {
            dlTv.setClickable(true);
            dlTv.setBackgroundResource(R.drawable.btn_login);
            DialogUtils.showToast(mContext, R.string.downloaderror);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // 更新进度条
        mProgressBar.setProgress(values[0]);
    }

    /**
     * Resolves each entry name against the canonical destination and rejects any name that lands
     * elsewhere. For example, with destDir ".../style01/", the entry "../x.png" resolves to
     * ".../x.png", which lacks the prefix, so the method throws. Because destPrefix ends in the
     * separator, a sibling path such as ".../style01b/a" is rejected too.
     */
    private static void checkZipEntries(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir).getCanonicalFile();
        String destPrefix = dest.getPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String target = new File(dest, entry.getName()).getCanonicalPath();
                if (!target.equals(dest.getPath()) && !target.startsWith(destPrefix)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
            }
        } finally {
            zis.close();
        }
    }

    public boolean isStopFlag() {
        return stopFlag;
    }

    public void setStopFlag(boolean stopFlag) {
        this.stopFlag = stopFlag;
    }

}
