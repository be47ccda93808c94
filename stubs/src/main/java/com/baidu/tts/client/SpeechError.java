// Stand-in for the Baidu speech SDK's com.baidu.tts.client.SpeechError (the SDK and its cloud
// service are not on Maven Central): an error code and its description.
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;
}
