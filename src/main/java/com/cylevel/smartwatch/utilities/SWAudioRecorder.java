package com.cylevel.smartwatch.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;

import com.cylevel.smartwatch.Main;
import com.cylevel.utilities.SWLog;

import java.io.File;

/**
 * Single shared recorder; starting a new recording stops and releases any previous one first.
 */
public class SWAudioRecorder {

	private static SWAudioRecorder m_u_swAudioRecorder = null;	
	private MediaRecorder m_u_mediaRecorder = null;
	private boolean m_b_isRecording = false;
	
	private SWAudioRecorder()
	{
		
	}
	
	public static SWAudioRecorder getInstance() {
		try {
			if (m_u_swAudioRecorder == null) {				
				m_u_swAudioRecorder = new SWAudioRecorder();
			}	
			
		    return m_u_swAudioRecorder;
		}
		catch(Exception e) {			 
		     SWLog.e("SWAudioRecorder : getInstance : Exception->"+e.getMessage());
		}
		return null;
	}
	
	public void startRecording(String audioRecordingFailName)
	{		   
		try
		{
			SWLog.a("SWAudioRecorder : startRecording");
			// Stop previous recording if any
			if(m_u_mediaRecorder != null) {
				
				try
				{
					m_u_mediaRecorder.stop();
					m_u_mediaRecorder.release();
					m_u_mediaRecorder = null;
					SWLog.a("SWAudioRecorder : startRecording : After previous audio stop & release.");
				}
				catch(Exception e)
				{
					SWLog.e("SWAudioRecorder : startRecording : Exception while stopping previous recording->"+e.toString()+". Message->"+e.getMessage());
					m_b_isRecording=false;
				}					
			}
			
			// Normal audio mode and an unmuted microphone are set before capture starts.
			AudioManager audioManager = (AudioManager)Main.context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setMicrophoneMute(false);
			m_u_mediaRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, then output format, then file and encoder,
			// then prepare and start. Setting the encoder before the format throws
			// IllegalStateException.
			m_u_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			m_u_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// The folder path already ends with a separator, and the name is appended as is,
			// including any extension.
			m_u_mediaRecorder.setOutputFile(getAudioRecordingFolderPath()+audioRecordingFailName);
			m_u_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			m_u_mediaRecorder.prepare();
			m_u_mediaRecorder.start();
			m_b_isRecording=true;
		}
		catch(Exception e)
		{
			// Any failure leaves isRecording false even if a recorder object was created.
			SWLog.e("SWAudioRecorder : startRecording : Exception->"+e.toString()+". Message->"+e.getMessage());
			m_b_isRecording=false;
		}	
	}//startRecording
	
	public void stopRecording()
	{
		try
		{
			SWLog.a("SWAudioRecorder : stopRecording");
			// If stop throws, nothing is released or cleared here, and the next startRecording
			// tries stop and release again.
			if(m_u_mediaRecorder != null){
				m_u_mediaRecorder.stop();			
			    m_u_mediaRecorder.release();
			    SWLog.a("SWAudioRecorder : stopRecording : After stop & release.");
			}
			m_u_mediaRecorder=null;
			m_b_isRecording=false;
		}
		catch(Exception e)
		{
			SWLog.e("SWAudioRecorder : stopRecording : Exception->"+e.toString()+". Message->"+e.getMessage());
			m_b_isRecording=false;
		}
	}
	
	public boolean isRecording()
	{
		return m_b_isRecording;
	}

	/**
	 * Returns the CyleVel/SWAudioData/ path under external storage with a trailing separator,
	 * creating each level; mkdir results are ignored. Returns null when storage is not mounted or
	 * on an exception.
	 */
	public String getAudioRecordingFolderPath()
	{
		String audioRecordingFolderPath = null;
		try
		{
			String swStorageRepository = Environment.getExternalStorageState();
	        if(false == Environment.MEDIA_MOUNTED.equals(swStorageRepository)) 
	        {
	        	audioRecordingFolderPath = null;
	        }
	        else
	        {
	        	String baseDestinationPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"CyleVel"+File.separator;
	        	File baseDestinationFolder = new File(baseDestinationPath);
	        	if(false == baseDestinationFolder.isDirectory())
	        	{
	        		baseDestinationFolder.mkdir();
	        	}
	        	
	        	audioRecordingFolderPath = baseDestinationPath+"SWAudioData"+File.separator;
	        	File audioRecordingFolder = new File(audioRecordingFolderPath);
	        	if(false == audioRecordingFolder.isDirectory())
	        	{
	        		audioRecordingFolder.mkdir();
	        	}	        
	        }
		}
		catch(Exception e)
		{
			SWLog.e("SWAudioRecorder : getAudioRecordingFolderPath : Exception->"+e.toString()+". Message->"+e.getMessage());
		}
        return audioRecordingFolderPath;
	}
}
