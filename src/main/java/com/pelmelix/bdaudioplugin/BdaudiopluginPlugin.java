package com.pelmelix.bdaudioplugin;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelmelix.bdaudio.control.AudioPlayer;
import com.pelmelix.bdaudio.util.LocalAudioPlayer;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Handles the "bdaudioplugin" channel. A known sound name plays a bundled local clip, and anything
 * else is spoken from the message text.
 */
public class BdaudiopluginPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  static MethodChannel channel;
  private AudioPlayer player;
  private LocalAudioPlayer localPlayer;
  private Context context;

  private ArrayList<String> audioTxts = new ArrayList<>();

  public static String CHANNEL = "bdaudioplugin";

  // Registration for the old Android embedding.
  public static void registerWith(PluginRegistry.Registrar registrar) {
    channel = new MethodChannel(registrar.messenger(), CHANNEL);
    final BdaudiopluginPlugin instance = new BdaudiopluginPlugin();
    channel.setMethodCallHandler(instance);
    instance.setUp(registrar.context());
  }

  @Override
  public void onMethodCall(@NotNull MethodCall call,@NotNull MethodChannel.Result result) {
    String method = call.method;
    if ("getPlatformVersion".equals(method)) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if ("playAudio".equals(method)) {
      // "sound" picks a local clip. "message" is the text spoken when no clip matches.
      String messageType=call.argument("sound");
      String message=call.argument("message");
      Log.e("bdaudioplugin","---"+messageType);
      Log.e("bdaudioplugin","---"+message);
      boolean exists=false;
      String fileName=messageType;
      //先查找是否有对应的本地语音包，存在则播放本地语音包，否则播放合成的message语音
      if(!TextUtils.isEmpty(messageType) && messageType.contains(".")){
        // Keeps the text before the first dot, e.g. "freightArrived.pcm" gives "freightArrived",
        // which is then matched against audioTxts.
        fileName=messageType.substring(0,messageType.indexOf("."));
       for( String s:audioTxts){
         if(s.equals(fileName)){
           exists=true;
           break;
         }
       }
      }
      // An empty or null sound, a name without a dot, or a name not in audioTxts, falls back to
      // speaking message.
      if(exists){
        // Adds the .pcm suffix back before playback.
        localPlayer.play(fileName+".pcm",context);
      }else{
        player.speak(message);
      }
      result.success(null);
    } else {
      result.notImplemented();
    }
  }


  @Override
  public void onAttachedToEngine(@NotNull FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), CHANNEL);
    channel.setMethodCallHandler(this);
    setUp(flutterPluginBinding.getApplicationContext());
  }

  private void setUp(Context ctx) {
    context=ctx;
    player = new AudioPlayer(context);
    localPlayer=new LocalAudioPlayer();
    //本地语音包名称，注意必须去掉pcm后缀
    audioTxts.add("freightArrived");
    audioTxts.add("uploadDeliveryNote");
    audioTxts.add("uploadShippingNote");
    audioTxts.add("uploadShippingNoteAlert");
    audioTxts.add("waybillDistributionSuccess");
  }

  @Override
  public void onDetachedFromEngine(@NotNull FlutterPluginBinding binding) {
    // The handler is cleared before release so no call reaches the released player.
    channel.setMethodCallHandler(null);
    if(player!=null){
      player.release();
    }
  }
}
