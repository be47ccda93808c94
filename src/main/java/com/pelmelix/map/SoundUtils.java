/*
 * Turns navigation events into spoken prompts by chaining short preloaded clips from a SoundPool.
 * A background thread plays the clips one after another. The constructor reads a tab-separated
 * table that maps link ids to road sequence numbers, loads every fixed clip with its hold time in
 * milliseconds, and starts the single consumer thread. Each public play method builds a list of
 * {sample id, hold} pairs, wraps it in a Player and puts it on a shared blocking queue, so prompts
 * never overlap and play in the order they were queued. play() filters repeated voice points,
 * finds a road-name clip and passes a comma-joined record to playData, which decodes distance,
 * turn and message codes.
 */
package com.pelmelix.map;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Each instance owns its own pool, queue and consumer thread, so creating several instances gives
 * several independent players.
 */
public class SoundUtils {
    
    /**
     * Maps a link id to its road sequence, filled once from the link_seq raw resource; play() uses
     * the sequence to find a raw clip named road_<seq>_<hold>.
     */
    private Map<String, String> roadSeqMap = new HashMap<String, String>();
    
    private boolean lock = false;
    
    /**
     * Holds pending prompts for the consumer thread; put blocks once all 1024 slots are taken,
     * while add throws instead.
     */
    private ArrayBlockingQueue<Player> queue = new ArrayBlockingQueue<Player>(1024);
    
    /**
     * Holds recent voice points that play() uses to drop repeats, capped at VOICE_POINT_CNT_LIMIT
     * by evicting the oldest entry.
     */
    private List<VoicePointUnit> voicePointUnitList=new LinkedList<VoicePointUnit>();
    
    /**
     * One-shot guards for playStart and playEnd, reset only by refresh().
     */
    private boolean started = false;
    private boolean ended = false;
    /**
     * -1 means no overspeed prompt has been queued yet, so the first time check in playOverSpeed
     * always passes.
     */
    private long lastOverspeedTime = -1;
    /**
     * Given in seconds and multiplied by 1000 before it is compared with millisecond timestamps.
     */
    private static final int DUPLICATE_TIME_LIMIT=20;
    private static final int VOICE_POINT_CNT_LIMIT=50;
    
    /**
     * Created with a limit of one stream, so starting a clip stops any clip still sounding; the
     * hold times must cover each clip's length.
     */
    private SoundPool soundpool;
    
    /**
     * Maps a clip name to the sample id returned by SoundPool.load; loading is asynchronous, so
     * the id exists before the audio is ready.
     */
    private Map<String, Integer> soundMap = new HashMap<String, Integer>();
    
    /**
     * Maps a clip name to the milliseconds the consumer thread waits after starting it; voiceArray
     * unboxes this value and the soundMap value, so a name missing from either map throws
     * NullPointerException.
     */
    private Map<String, Integer> soundHoldMap = new HashMap<String, Integer>();
    
    /**
     * Maps a spoken-number token (a digit, "shi" or "bai") to a clip name; these are the tokens
     * numberData produces.
     */
    private Map<String, String> basicNumMap = new HashMap<String, String>();
    
    /**
     * Maps a turn code below 10 to a clip name, read by voiceArrayTurn.
     */
    private Map<Integer, String> turnMap = new HashMap<Integer, String>();
    
    /**
     * Maps a message code to a clip name, read by playData for type 2 and 5 records and for the
     * code after '#'.
     */
    private Map<Integer, String> messageMap = new HashMap<Integer, String>();
    
    /**
     * Maps a link id to the {sample id, hold} pair of its road-name clip, so the reflective search
     * in play() runs only once per link until refresh().
     */
    private Map<String, int[]> voiceCache = new HashMap<String, int[]>();
    
    private Context context;
    
    /**
     * Any exception in the first block, such as a table line without a tab, skips everything after
     * it there, leaving soundpool null and no clips loaded; the consumer thread is still started.
     */
    public SoundUtils(Application myApplication) {
        try {
            context = myApplication;
            
            InputStream inputStream = myApplication.getResources().openRawResource(R.raw.link_seq);
            BufferedReader bin = new BufferedReader(new InputStreamReader(inputStream));
            String str = null;
            while ((str = bin.readLine()) != null) {
                // Column 0 is the link id and column 1 is the road sequence; a later line with the
                // same id overwrites the earlier one.
                String[] params = str.trim().split("\t");
                roadSeqMap.put(params[0], params[1]);
            }
            
            bin.close();
            //实例化SoundPool，传入最多支持的声音数，声音类型和声音品质（目前无效果,传入0即可）
            soundpool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            initBasicSound(myApplication);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Player init err !", e.getMessage());
        }
        try {
            new Thread(new QueueListener()).start();
        } catch (Exception e) {
            Log.e("Player init err !", e.getMessage());
        }
    }
    
    /**
     * Resets per-journey state between routes; a prompt the consumer thread has already taken
     * still finishes playing.
     */
    public void refresh() {
        queue.clear();
        started = false;
        ended = false;
        lastOverspeedTime = -1;
        voiceCache.clear();
        voicePointUnitList.clear();
    }
    
    /**
     * An exception stops loading at that clip, leaving every later name unregistered, so prompts
     * that use those names fail at lookup.
     */
    private void initBasicSound(Application myApplication) {
        try {
            
            //初始化常用语音
            soundMap.put("basic_forward", soundpool.load(myApplication, R.raw.basic_forward_691, 1));
            soundHoldMap.put("basic_forward", 691);
            soundMap.put("basic_turn", soundpool.load(myApplication, R.raw.basic_turn_644, 1));
            soundHoldMap.put("basic_turn", 644);
            
            soundMap.put("basic_left", soundpool.load(myApplication, R.raw.basic_left_541, 1));
            soundHoldMap.put("basic_left", 541);
            turnMap.put(1, "basic_left");
            
            soundMap.put("basic_off", soundpool.load(myApplication, R.raw.basic_off_616, 1));
            soundHoldMap.put("basic_off", 616);
            turnMap.put(7, "basic_off");
            
            soundMap.put("basic_right", soundpool.load(myApplication, R.raw.basic_right_526, 1));
            soundHoldMap.put("basic_right", 526);
            turnMap.put(2, "basic_right");
            
            soundMap.put("basic_fromleft", soundpool.load(myApplication, R.raw.basic_fromleft_922, 1));
            soundHoldMap.put("basic_fromleft", 922);
            turnMap.put(5, "basic_fromleft");
            
            soundMap.put("basic_fromright", soundpool.load(myApplication, R.raw.basic_fromright_843, 1));
            soundHoldMap.put("basic_fromright", 843);
            turnMap.put(6, "basic_fromright");
            
            soundMap.put("basic_leftpath", soundpool.load(myApplication, R.raw.basic_leftpath_1589, 1));
            soundHoldMap.put("basic_leftpath", 1589);
            // The key comes from TurnType, which parseTurn also uses to recognise count-carrying
            // segments, so both places agree on the code.
            turnMap.put(TurnType.ALONE_LEFT_N.getIndex(), "basic_leftpath");
            
            soundMap.put("basic_middlepath", soundpool.load(myApplication, R.raw.basic_middlepath_1606, 1));
            soundHoldMap.put("basic_middlepath", 1606);
            turnMap.put(8, "basic_middlepath");
            
            soundMap.put("basic_npath", soundpool.load(myApplication, R.raw.basic_npath_1230, 1));
            soundHoldMap.put("basic_npath", 1230);
            
            soundMap.put("basic_rightpath", soundpool.load(myApplication, R.raw.basic_rightpath_1564, 1));
            soundHoldMap.put("basic_rightpath", 1564);
            turnMap.put(TurnType.ALONE_RIGHT_N.getIndex(), "basic_rightpath");
            
            soundMap.put("basic_arrive", soundpool.load(myApplication, R.raw.basic_arrive_1020, 1));
            soundHoldMap.put("basic_arrive", 1020);
            turnMap.put(TurnType.ARRIVE_TARGET.getIndex(), "basic_arrive");
            
            soundMap.put("basic_straight", soundpool.load(myApplication, R.raw.basic_straight_608, 1));
            soundHoldMap.put("basic_straight", 608);
            
            
            soundMap.put("basic_rotary", soundpool.load(myApplication, R.raw.basic_rotary_736, 1));
            soundHoldMap.put("basic_rotary", 736);
            
            soundMap.put("basic_offahead", soundpool.load(myApplication, R.raw.basic_offahead_1867, 1));
            soundHoldMap.put("basic_offahead", 1867);
            
            // Digit clips hold 320 ms each, so 115, spoken as 1, bai, 1, shi, 5, takes
            // 320+350+320+450+320 = 1760 ms.
            soundMap.put("basic_0", soundpool.load(myApplication, R.raw.basic_0_350, 1));
            soundHoldMap.put("basic_0", 320);
            soundMap.put("basic_1", soundpool.load(myApplication, R.raw.basic_1_350, 1));
            soundHoldMap.put("basic_1", 320);
            soundMap.put("basic_2", soundpool.load(myApplication, R.raw.basic_2_350, 1));
            soundHoldMap.put("basic_2", 320);
            soundMap.put("basic_3", soundpool.load(myApplication, R.raw.basic_3_350, 1));
            soundHoldMap.put("basic_3", 320);
            soundMap.put("basic_4", soundpool.load(myApplication, R.raw.basic_4_350, 1));
            soundHoldMap.put("basic_4", 320);
            soundMap.put("basic_5", soundpool.load(myApplication, R.raw.basic_5_350, 1));
            soundHoldMap.put("basic_5", 320);
            soundMap.put("basic_6", soundpool.load(myApplication, R.raw.basic_6_350, 1));
            soundHoldMap.put("basic_6", 320);
            soundMap.put("basic_7", soundpool.load(myApplication, R.raw.basic_7_350, 1));
            soundHoldMap.put("basic_7", 320);
            soundMap.put("basic_8", soundpool.load(myApplication, R.raw.basic_8_350, 1));
            soundHoldMap.put("basic_8", 320);
            soundMap.put("basic_9", soundpool.load(myApplication, R.raw.basic_9_350, 1));
            soundHoldMap.put("basic_9", 320);
            soundMap.put("basic_point", soundpool.load(myApplication, R.raw.basic_point_377, 1));
            soundHoldMap.put("basic_point", 350);
            soundMap.put("basic_ten", soundpool.load(myApplication, R.raw.basic_ten_350, 1));
            soundHoldMap.put("basic_ten", 450);
            soundMap.put("basic_hundred", soundpool.load(myApplication, R.raw.basic_hundred_350, 1));
            soundHoldMap.put("basic_hundred", 350);
            soundMap.put("basic_km", soundpool.load(myApplication, R.raw.basic_km_539, 1));
            soundHoldMap.put("basic_km", 539);
            soundMap.put("basic_m", soundpool.load(myApplication, R.raw.basic_m_257, 1));
            soundHoldMap.put("basic_m", 257);
            
            soundMap.put("basic_start", soundpool.load(myApplication, R.raw.basic_start_1132, 1));
            soundHoldMap.put("basic_start", 1132);
            
            soundMap.put("basic_end", soundpool.load(myApplication, R.raw.basic_end_2644, 1));
            soundHoldMap.put("basic_end", 2644);
            
            soundMap.put("basic_overspeed", soundpool.load(myApplication, R.raw.basic_overspeed_1708, 1));
            soundHoldMap.put("basic_overspeed", 1708);
            
            
            soundMap.put("basic_then", soundpool.load(myApplication, R.raw.basic_then_628, 1));
            soundHoldMap.put("basic_then", 628);
            
            soundMap.put("basic_into", soundpool.load(myApplication, R.raw.basic_into_666, 1));
            soundHoldMap.put("basic_into", 666);
            
            basicNumMap.put("0", "basic_0");
            basicNumMap.put("1", "basic_1");
            basicNumMap.put("2", "basic_2");
            basicNumMap.put("3", "basic_3");
            basicNumMap.put("4", "basic_4");
            basicNumMap.put("5", "basic_5");
            basicNumMap.put("6", "basic_6");
            basicNumMap.put("7", "basic_7");
            basicNumMap.put("8", "basic_8");
            basicNumMap.put("9", "basic_9");
            // "shi" and "bai" map to the ten and hundred clips that numberData inserts between
            // digits.
            basicNumMap.put("shi", "basic_ten");
            basicNumMap.put("bai", "basic_hundred");
            
            
            soundMap.put("basic_infence", soundpool.load(myApplication, R.raw.basic_infence_3040, 1));
            soundHoldMap.put("basic_infence", 3040);
            // Codes 1 to 8 are the values expected in a record's value field for types 2 and 5 and
            // after '#'.
            messageMap.put(1, "basic_infence");
            
            soundMap.put("basic_fencetimeout", soundpool.load(myApplication, R.raw.basic_fencetimeout_3688, 1));
            soundHoldMap.put("basic_fencetimeout", 3688);
            messageMap.put(2, "basic_fencetimeout");
            
            soundMap.put("basic_deviate", soundpool.load(myApplication, R.raw.basic_deviate_3436, 1));
            soundHoldMap.put("basic_deviate", 3436);
            messageMap.put(3, "basic_deviate");
            
            soundMap.put("basic_busstop", soundpool.load(myApplication, R.raw.basic_busstop_2824, 1));
            soundHoldMap.put("basic_busstop", 2824);
            messageMap.put(4, "basic_busstop");
            
            soundMap.put("basic_cross", soundpool.load(myApplication, R.raw.basic_cross_3688, 1));
            soundHoldMap.put("basic_cross", 3688);
            messageMap.put(5, "basic_cross");
            
            soundMap.put("basic_firestation", soundpool.load(myApplication, R.raw.basic_firestation_3040, 1));
            soundHoldMap.put("basic_firestation", 3040);
            messageMap.put(6, "basic_firestation");
            
            soundMap.put("basic_parking", soundpool.load(myApplication, R.raw.basic_parking_4084, 1));
            soundHoldMap.put("basic_parking", 4084);
            messageMap.put(7, "basic_parking");
            
            soundMap.put("basic_trafficlight", soundpool.load(myApplication, R.raw.basic_trafficlight_4048, 1));
            soundHoldMap.put("basic_trafficlight", 4048);
            messageMap.put(8, "basic_trafficlight");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 偏航播报
     */
    public void playOffAhead() {
        // Has no guard, so each call queues another prompt.
        try {
            List<int[]> tmpList = new ArrayList<int[]>();
            tmpList.add(voiceArray("basic_offahead"));
            Player player = new Player(tmpList);
            queue.put(player);
        } catch (Exception e) {
            Log.e("play offahead err:", e.getMessage());
        }
    }
    
    /**
     * 开始导航播报
     */
    public void playStart() {
        // The flag is set only after put succeeds, so an attempt that fails can be repeated.
        if (started) {
            return;
        }
        try {
            int sound = soundMap.get("basic_start");
            int hold = soundHoldMap.get("basic_start");
            List<int[]> datas = new ArrayList<int[]>();
            datas.add(new int[] {sound, hold});
            Player player = new Player(datas);
            queue.put(player);
            started = true;
        } catch (Exception e) {
            Log.e("start play err:", e.getMessage());
        }
    }
    
    /**
     * 结束导航
     */
    public void playEnd() {
        if (ended) {
            return;
        }
        try {
            int sound = soundMap.get("basic_end");
            int hold = soundHoldMap.get("basic_end");
            List<int[]> datas = new ArrayList<int[]>();
            datas.add(new int[] {sound, hold});
            Player player = new Player(datas);
            queue.put(player);
            ended = true;
        } catch (Exception e) {
            Log.e("start play err:", e.getMessage());
        }
    }
    
    /**
     * 偏航播报
     * @param deviateCode 偏航代码
     */
    public void playYaw(String deviateCode) {
        // An empty or "0" code queues nothing; every other code plays the same clip.
        if(TextUtils.isEmpty(deviateCode) || "0".equals(deviateCode)){
            return;
        }
        try {
            int sound = soundMap.get("basic_deviate");
            int hold = soundHoldMap.get("basic_deviate");
            List<int[]> datas = new ArrayList<int[]>();
            datas.add(new int[] {sound, hold});
            Player player = new Player(datas);
            queue.put(player);
        } catch (Exception e) {
            Log.e("start play err:", e.getMessage());
        }
    }
    
    /**
     * 超速播报
     * @param speed 限速
     */
    public void playOverSpeed(int speed){
        
        long now = System.currentTimeMillis();
        // A call within 20 s of the last queued overspeed prompt is dropped: calls at 0 s and 15 s
        // speak once, and a third at 21 s speaks again.
        if((now - lastOverspeedTime) < (DUPLICATE_TIME_LIMIT*1000)){
            return;
        }
        try {
           // Only the last three digits are kept, so 1234 becomes 234, because the number clips go
           // no higher than hundreds.
           String s = String.valueOf(speed);
            if(s.length() > 3){
                s = s.substring(s.length() - 3);
            }
            speed = Integer.parseInt(s);
            String strSpeed = String.valueOf(speed);
            List<String> params = new ArrayList<String>();
            // A speed that reduces to 0 builds a token but neither queues a prompt nor updates the
            // timer, since both happen only in the else branch.
            if(speed == 0){
                params.add("0");
                
            }else{
                int len = strSpeed.length();
                // Walks the digits from the units upward, collecting tokens backwards; the reverse
                // below restores speaking order. A zero units digit is skipped.
                for(int i=len-1; i>=0; i--){
                    String c = strSpeed.charAt(i) + "";
                    if(i == (len-1)){
                        if(!c.equals("0")){
                            params.add(c);
                        }
                    }else if(i == (len-2)){
                        // A zero tens digit adds a "0" token only when a units token exists, so
                        // 105 reads 1, bai, 0, 5 and 100 reads 1, bai.
                        if(c.equals("0")){
                            if(params.size() > 0){
                                params.add(c);
                            }
                        }else{
                            params.add("shi");
                            // In a two-digit number beginning with 1 the digit before "shi" is
                            // dropped, so 15 reads shi, 5, while 115 keeps it as 1, bai, 1, shi,
                            // 5.
                            if(c.equals("1") && len == 2){
                                
                            }else{
                                params.add(c);
                            }
                        }
                    }else{
                        // "bai" is pushed before the digit so that after the reverse it follows
                        // the digit, as in 3, bai.
                        params.add("bai");
                        params.add(c);
                    }
                }
                Collections.reverse(params);
                List<int[]> datas = new ArrayList<int[]>();
                int sound = soundMap.get("basic_overspeed");
                int hold = soundHoldMap.get("basic_overspeed");
                datas.add(new int[] {sound, hold});
                
                for(String param : params){
                    String sNumber = basicNumMap.get(param);
                    int sound1 = soundMap.get(sNumber);
                    int hold1 = soundHoldMap.get(sNumber);
                    datas.add(new int[] {sound1, hold1});
                }
                Player player = new Player(datas);
                // Uses add rather than put, so a full queue throws and is logged instead of
                // blocking the caller.
                queue.add(player);
                lastOverspeedTime = now;
            }
        } catch (Exception e) {
            Log.e("play speed err : ", e.getMessage());
        }
    }
    
    /**
     * 将数字转为数字语音列表
     * @param number 数字
     */
    public List<int[]> numberData(int number) {
        List<int[]> datas = new ArrayList<int[]>();
        try {
            String s = String.valueOf(number);
            if(s.length() > 3){
                s = s.substring(s.length() - 3);
            }
            number = Integer.parseInt(s);
            String strSpeed = String.valueOf(number);
            List<String> params = new ArrayList<String>();
            if(number == 0){
                params.add("0");
                
            }else{
                int len = strSpeed.length();
                for(int i=len-1; i>=0; i--){
                    String c = strSpeed.charAt(i) + "";
                    if(i == (len-1)){
                        if(!c.equals("0")){
                            params.add(c);
                        }
                    }else if(i == (len-2)){
                        if(c.equals("0")){
                            if(params.size() > 0){
                                params.add(c);
                            }
                        }else{
                            params.add("shi");
                            if(c.equals("1") && len == 2){
                                
                            }else{
                                params.add(c);
                            }
                        }
                    }else{
                        params.add("bai");
                        params.add(c);
                    }
                }
                Collections.reverse(params);
                for(String param : params){
                    String sNumber = basicNumMap.get(param);
                    int sound = soundMap.get(sNumber);
                    int hold = soundHoldMap.get(sNumber);
                    datas.add(new int[] {sound, hold});
                }
            }
        } catch (Exception e) {
            Log.e("play speed err : ", e.getMessage());
        }
        return datas;
    }
    
    /**
     * 语音播放
     * @param voicePoint 语音点
     */
    public synchronized void play(VoicePoint voicePoint){
        
        VoicePointUnit vpUnit=new VoicePointUnit();
        vpUnit.voicePoint=voicePoint;
        vpUnit.time=System.currentTimeMillis();
        
        // The filter applies only when the new point's type is exactly "1"; a repeat needs the
        // same value, link id and distance flag as any kept point, however old it is.
        boolean duplicated=false;
        for(VoicePointUnit temp:voicePointUnitList){
            VoicePoint voicePointTemp=temp.voicePoint;
            if("1".equals(voicePoint.getType())
                    && (voicePointTemp.getValue().equals(voicePoint.getValue()))
                    && (voicePointTemp.getTurnInLinkId().equals(voicePoint.getTurnInLinkId()))
                    && voicePointTemp.getDisFlag()==voicePoint.getDisFlag()
                    ){
                duplicated=true;
                break;
            }
        }
        if(duplicated){
            // A dropped repeat does not refresh its entry, so entries leave the window by count,
            // not by time.
            return;
        }else{
            // Every point that is not a repeat is recorded, whatever its type, and takes a slot in
            // the 50-entry window.
            voicePointUnitList.add(vpUnit);
            if(voicePointUnitList.size()>VOICE_POINT_CNT_LIMIT){
                voicePointUnitList.remove(0);
            }
        }
        int[] roadSound = null;
        String turnInLinkId = voicePoint.getTurnInLinkId();
        // Without a link id no road clip is looked up, and roadSound stays null.
        if (turnInLinkId != null && turnInLinkId.length() > 0) {
            roadSound = voiceCache.get(turnInLinkId);
            if (roadSound == null) {
                String roadSeq = roadSeqMap.get(turnInLinkId);
                Resources res = context.getResources();
                
                // Scans the R.raw fields by name; the first field starting with road_<seq>_ wins,
                // and its third underscore-separated part becomes the hold, so road_57_1830 gives
                // 1830 ms.
                Class<R.raw> cls = R.raw.class;
                Field[] fields = cls.getDeclaredFields();   
                
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    field.setAccessible(true);
                    String fileName = field.getName();
                    if (fileName.startsWith("road_" + roadSeq + "_")) {
                        try {
                            int id = res.getIdentifier(fileName, "raw", context.getPackageName());
                            // A name whose third part is not a number throws; the error is logged
                            // and the scan moves on to the next field. If no field matches,
                            // nothing is cached and the search runs again on the next call for
                            // that link.
                            roadSound = new int[] {soundpool.load(context, id, 1), Integer.parseInt(fileName.split("_")[2])};
                            voiceCache.put(turnInLinkId, roadSound);
                            break;
                        } catch (Exception e) {
                            Log.e("load err: ", e.getMessage());
                        }
                    }
                }
            }
        }
        // Fields are joined in the order playData reads them by index: 2 is distance, 3 is type
        // and 5 is value; a comma inside any field would shift the fields after it.
        String data = voicePoint.getLon() + "," + voicePoint.getLat() + "," + voicePoint.getDisFlag() + "," + voicePoint.getType() + "," + voicePoint.getTurnInLinkId() + "," + voicePoint.getValue();
        playData(data, roadSound);
    }
    
    /**
     * 语音播放
     * @param data 语音内容
     */
    public synchronized void playData(String data, int[] roadSound){
        // Expects at least six comma-separated fields; roadSound may be null.
        try {
            String[] params = data.split(",");
            List<int[]> datas = new ArrayList<int[]>();
            // Type "1", or any longer type beginning with "1" such as "1#4", is a turn prompt.
            if ("1".equals(params[3]) || (params[3].length() > 1 && params[3].substring(0, 1).equals("1"))) {
                String nextDis = params[2];
                // "-1" means no distance phrase; "0" means the turn is immediate and adds the turn
                // clip instead of a number.
                if (!"-1".equals(nextDis)) {
                    datas.add(voiceArray("basic_forward"));
                }
                
                if ("0".equals(nextDis)) {
                    datas.add(voiceArray("basic_turn"));
                } else if (!"-1".equals(nextDis)) {
                    int len = nextDis.length();
                    // Under four characters the distance is spoken in metres, so "350" gives 3,
                    // bai, 5, shi, then the metre clip.
                    if (len < 4) {
                        datas.addAll(numberData(Integer.parseInt(nextDis)));
                        datas.add(voiceArray("basic_m"));
                    } else {
                        // Longer values are cut to at most four characters, and the last one
                        // becomes the tenths digit: "2350" becomes "23", spoken 2, point, 3, km;
                        // "12345" gives 12.3 km; "1234567" becomes "2345", spoken as 234.5 km.
                        if (nextDis.length() > 6) {
                            nextDis = nextDis.substring(nextDis.length() - 6, nextDis.length() - 2);
                        } else {
                            nextDis = nextDis.substring(0, nextDis.length() - 2);
                        }
                        datas.addAll(numberData(Integer.parseInt(nextDis.substring(0, nextDis.length() - 1))));
                        datas.add(voiceArray("basic_point"));
                        // The one decimal digit is spoken as it is, a zero included.
                        datas.add(voiceArray(basicNumMap.get(nextDis.substring(nextDis.length() - 1))));
                        datas.add(voiceArray("basic_km"));
                    }
                }
                
                // The value can carry "#<message code>" after the turn codes; only the part before
                // '#' is read as turns.
                String turn = params[5];
                int index = turn.indexOf("#");
                boolean playlukou=false;
                if (index > -1) {
                    turn = turn.substring(0, index);
                }
                datas.addAll(parseTurn(turn));
                
                // A road name is wanted when the last turn segment is code 1 or 2; for a longer
                // segment the characters after the first are compared, so "3-2" and "51" both
                // qualify.
                if(turn.indexOf("-")==-1){
                    if(turn.length()==1){//1: 左拐,2: 右拐报路口名
                        if("1".equals(turn) || "2".equals(turn)){
                            playlukou=true;
                        }else{
                        }
                    }else{
                        String temp=turn.substring(1);
                        if("1".equals(temp) || "2".equals(temp)){//1: 左拐,2: 右拐报路口名
                            playlukou=true;
                        }else{
                        }
                    }
                }else{
                    String[] turns=turn.split("-");
                    String turnTemp=turns[turns.length-1];
                    if(turnTemp.length()==1){//1: 左拐,2: 右拐报路口名
                        if("1".equals(turnTemp) || "2".equals(turnTemp)){
                            playlukou=true;
                        }else{
                        }
                    }else{
                        String temp=turnTemp.substring(1);
                        if("1".equals(temp) || "2".equals(temp)){//1: 左拐,2: 右拐报路口名
                            playlukou=true;
                        }else{
                        }
                    }
                }
              //如果下一个路口无法转向，取消播报
                playlukou = !"-1".equals(nextDis) && playlukou;
                // The distance compared here is the one given in metres, before the kilometre
                // trimming above.
                playlukou = Integer.parseInt(params[2]) > 100 && playlukou;
                //若有即将进入的道路(若为环岛也要播报)
                if (roadSound != null && playlukou) {
                    datas.add(voiceArray("basic_into"));
                    datas.add(roadSound);
                }
                // The whole turn prompt is one Player, so it plays as a single unit.
                Player player = new Player(datas);
                queue.put(player);
            } else if ("2".equals(params[3]) || "5".equals(params[3])) {
                // Message types read the entire value as a message code; an unknown code gives a
                // null name, and voiceArray then throws into the catch below.
                datas.add(voiceArray(messageMap.get(Integer.parseInt(params[5]))));
                queue.put(new Player(datas));
            }
            // '#' is looked for in the type, but the code is read from the value after its '#':
            // type "1#4" with value "2#4" queues the turn prompt and then message 4 as a separate
            // Player. With no '#' in the value, the whole value is parsed.
            if(params[3].indexOf("#") > -1){
                String str = params[5];
                int ix = str.indexOf("#");
                str = str.substring(ix + 1);
                List<int[]> datas1 = new ArrayList<int[]>();
                datas1.add(voiceArray(messageMap.get(Integer.parseInt(str))));
                Player player = new Player(datas1);
                queue.put(player);
            }
        } catch (Exception e) {
            // A parse or lookup failure drops any part of this record not yet queued.
            Log.e("play data err !", e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 将转向语音编号转为语音列表
     * @param nextTurn 转向语音编号
     */
    private List<int[]> parseTurn(String nextTurn) {
        List<int[]> turns = new ArrayList<int[]>();
        String[] temps = nextTurn.split("-");
        int len = temps.length - 1;
        int index = 0;
        for (String temp : temps) {
            String[] infos = temp.split("!");
            int turnType = -1;
            int nNum = -1;
            String sTurn = infos[0];
            if (sTurn.length() > 1) {
                sTurn = sTurn.substring(0, 1);
                turnType = Integer.parseInt(sTurn);
                if (turnType == TurnType.ALONE_LEFT_N.getIndex() || turnType == TurnType.ALONE_RIGHT_N.getIndex()) {
                    nNum = Integer.parseInt(infos[0].substring(1));
                } else {
                    turnType = Integer.parseInt(infos[0]);
                }
            } else {
                turnType = Integer.parseInt(sTurn);
            }
            List<int[]> turnArr = voiceArrayTurn(turnType);
            
            turns.addAll(turnArr);
            if (nNum > -1) {
                turns.addAll(numberData(nNum));
                turns.add(voiceArray("basic_npath"));
            }
            // Adds "then" after every segment except the last, so "1-2" gives left, then, right.
            if (index < len) {
                turns.add(voiceArray("basic_then"));
                index++;
            }
        }
        return turns;
    }
    
    /**
     * 获取标准语音
     * @param key 语音名称
     */
    private int[] voiceArray(String key) {
        // Unboxes both lookups, so an unknown or null key throws NullPointerException, which each
        // caller catches.
        int sound = soundMap.get(key);
        int hold = soundHoldMap.get(key);
        return new int[] {sound, hold};
    }
    
    /**
     * 转向编号转为语音列表
     * @param turnType 转向编号
     */
    private List<int[]> voiceArrayTurn(int turnType) {
        // A code under 10 is read from turnMap, and one with no entry there throws on unboxing.
        // Codes 10, 11 and 12 give the rotary clip plus off, left or straight; every other code
        // from 10 up gives rotary plus right.
        List<int[]> datas = new ArrayList<int[]>();
        if (turnType < 10) {
//            1: 左拐
//            2: 右拐
//            3: 左道
//            4: 右道
//            5: 从左侧
//            6: 从右侧
//            7: 调头
            String key = turnMap.get(turnType);
            int sound = soundMap.get(key);
            int hold = soundHoldMap.get(key);
            datas.add(new int[]{sound, hold});
        } else {
            switch (turnType) {
            case 10:
                datas.add(voiceArray("basic_rotary"));
                datas.add(voiceArray("basic_off"));
                break;
            case 11:
                datas.add(voiceArray("basic_rotary"));
                datas.add(voiceArray("basic_left"));
                break;
            case 12:
                datas.add(voiceArray("basic_rotary"));
                datas.add(voiceArray("basic_straight"));
                break;
            default:
                datas.add(voiceArray("basic_rotary"));
                datas.add(voiceArray("basic_right"));
                break;
            }
        }
        return datas;
    }
    
    /**
     * 语音播放线程
     */
    class QueueListener implements Runnable {
        
        /**
         * Runs for the life of the instance: it takes each Player in queue order, starts each clip
         * and sleeps for its hold, so the next clip starts only after that wait.
         */
        @Override
        public void run() {
            try {
                while (true) {
                    Player player = queue.take();
                    for (int[] data : player.playList) {
                        // A failing clip, for example when soundpool is null, is logged, and the
                        // rest of the list still plays.
                        try {
                            soundpool.play(data[0], 1, 1, 0, 0, 1);
                            Thread.sleep(data[1]);
                        } catch (Exception e) {
                            Log.e("play run err: ", data[0] + "|" + data[1]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 语音对象
     */
    class Player {
        
        /**
         * The {sample id, hold in ms} pairs in speaking order; the constructor stores the caller's
         * list itself.
         */
        private List<int[]> playList;
        
        public Player(List<int[]> playList) {
            this.playList = playList;
        }
        
        public void run() {
            if (!lock) {
                lock = true;
                lock = false;
            }
        }
    }
    
    /**
     * 语音点播放
     */
    class VoicePointUnit{
        /**
         * Set in play() when the unit is created; the repeat check compares only the voice point.
         */
        long time;
        VoicePoint voicePoint;
    }

}
