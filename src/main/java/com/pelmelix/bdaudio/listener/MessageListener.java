package com.pelmelix.bdaudio.listener;

import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.pelmelix.bdaudio.util.MainHandlerConstant;

/**
 *  合成回调监听器。SpeechSynthesizerListener回调监听器，用于输出合成过程中的日志
 */
public class MessageListener implements SpeechSynthesizerListener, MainHandlerConstant {

    private static final String TAG = "MessageListener";

    /**
     * 播放开始回调接口，调用playTTSText触发播放后，SDK合成音频并播放，合成出整句话的音频并播放时会回调此接口。
     *
     * @param utteranceId 合成序列号
     */
    @Override
    public void onSpeechStart(String utteranceId) {
        sendMessage("播放开始回调, 序列号:" + utteranceId);
    }

    /**
     * 合成开始回调接口
     * @param utteranceId 合成序列号
     */
    @Override
    public void onSynthesizeStart(String utteranceId) {
        sendMessage("准备开始合成,序列号:" + utteranceId);
    }

    /**
     * 合成进度回调, progress 0~1
     * @param utteranceId 合成序列号
     * @param progress 进度0~1
     */
    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType) {
        // Drops engineType and forwards to the three-argument overload, so a subclass can override
        // that one instead.
        onSynthesizeDataArrived(utteranceId, audioData, progress);
    }

    /**
     * 合成进度回调, progress 0~1
     * @param utteranceId 合成序列号
     * @param progress 进度0~1
     */
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
        // Logs directly rather than through sendMessage, so an override of sendMessage never sees
        // progress updates.
        Log.i(TAG, "合成进度回调, progress：" + progress + ";序列号:" + utteranceId);
    }

    /**
     * 播放进度回调接口，合成出整句话的音频并播放时会回调此接口。
     *
     * @param utteranceId 合成序列号
     * @param progress  进度0~1
     */
    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {

    }

    /**
     * 合成正常结束，每句合成正常结束都会回调此接口
     * @param utteranceId 合成序列号
     */
    @Override
    public void onSynthesizeFinish(String utteranceId) {
        sendMessage("合成结束回调, 序列号:" + utteranceId);
    }


    /**
     * 播放正常结束，每句播放正常结束都会回调此接口
     * @param utteranceId 合成序列号
     */
    @Override
    public void onSpeechFinish(String utteranceId) {
        sendMessage("播放结束回调, 序列号:" + utteranceId);

    }


    /**
     * 当合成和播放过程中出错时回调此接口
     * @param utteranceId 序列号
     * @param speechError 包含错误码和错误信息
     */
    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        // Reads description and code from speechError, so the SDK must pass a non-null error.
        sendErrorMessage("错误发生：" + speechError.description + "，错误编码："
                + speechError.code + "，序列号:" + utteranceId);
    }

    /**
     * 使用Log.E打印错误信息
     * @param errorMessage 要打印的信息
     */
    private void sendErrorMessage(String errorMessage) {
        // Error path: the message is logged with Log.e.
        sendMessage(errorMessage, true);
    }

    /**
     * 使用Log.I打印信息
     * @param message 要打印的信息
     */
    private void sendMessage(String message) {
        sendMessage(message, false);
    }

    /**
     * 打印底层回调的信息
     * @param message 要打印的信息
     * @param isError 是否是error类型，true的话使用Log.E来打印
     */
    protected void sendMessage(String message, boolean isError) {
        // This is protected so subclasses can send SDK messages elsewhere. Every logging callback
        // except data arrival ends up here.
        if (isError) {
            Log.e(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }
}
