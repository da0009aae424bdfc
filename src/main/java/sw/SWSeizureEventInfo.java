/*
 * Decodes a seizure event from JSON and summarises it. getEventInfo checks the version, sampling
 * rate and data length. It then splits EncodedData into amplitude/frequency pairs and rebuilds a
 * sampled sine wave for each pair. Finally, getAmplitudeInfo and getFreqInfo bucket the pairs into
 * percentage bands with a winning label. Only amplitudes above minSignificantAmp count toward
 * either summary.
 */
package sw;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class SWSeizureEventInfo implements SWEventInfo{

	/**
	 * Threshold of 40: amplitudes at or below it are left out of the amplitude bands, and their
	 * frequencies are left out of the frequency bands.
	 */
	final double minSignificantAmp;
	
	class AmplitudeInfo{
		int low;
		int lowMed;
		int med;
		int medHigh;
		int high;
		String label;
	}
	
	class FreqInfo{
		int low;
		int med;
		int high;
		String label;
	}
	
	public SWSeizureEventInfo()
	{
		minSignificantAmp = 40.0;
	}
	
	@Override
	@SuppressWarnings("boxing")
	public JSONObject getEventInfo(JSONObject eventData) {
		
		// Validation
		String version = (String) eventData.get("Version");
		// Version needs exactly three dot-separated parts, and the third part must parse to 9 or
		// more. A non-numeric part throws NumberFormatException.
		String[] versionParts = version.split("\\.");
		if (versionParts.length != 3 )
		{
			throw new IllegalArgumentException("Unknown version");
		} 
		else if (Integer.parseInt(versionParts[2]) < 9) 
		{
			throw new IllegalArgumentException(
					"Algo version not supported");
		}
		int samplingRate = Integer.parseInt((String)eventData.get("SamplingRate"));
		if (samplingRate != 25) 
		{
			throw new IllegalArgumentException("Sampling rate not supported");
		} 
		JSONArray encodedData = (JSONArray) eventData.get("EncodedData");
		// Entries are consumed as pairs: amplitude at even indexes and raw frequency at odd
		// indexes, so an odd count is rejected.
		if ((encodedData.size() % 2) == 1)
		{
			throw new IllegalArgumentException("Encoded data length should be even");
		}
		
		JSONObject EVENTINFO = new JSONObject(); // Final object
		
		// Step 1: Decoded data 
		JSONArray listDecoded = new JSONArray();
		double t;
		
		// With the required rate of 25, the step is 1/24. The 25 samples per pair then run from
		// t=0 to t=1.0 inclusive.
		double t_skip = 1.0/(double)(samplingRate -1);
		double amp; // amplitude
		double freq; // frequency
		double[] amplitudes = new double[encodedData.size()/2];
		double[] freqs = new double[encodedData.size()/2];
		int c = 0;
		for (int i =0; i < encodedData.size()-1; i=i+2)
		{
			amp = Double.parseDouble((String) encodedData.get(i));
			// The raw frequency is halved; for example, the pair ("80","6") gives amplitude 80 and
			// frequency 3.0.
			freq = Double.parseDouble((String) encodedData.get(i+1))/2.0;
			amplitudes[c] = amp;
			freqs[c] = freq;
			c++;
			t = 0.0;
			for (int count = 0; count < samplingRate; count++)
			{
				// Math.round yields a long that is stored in a double, so each decoded sample
				// becomes a string such as "57.0". The decoded list holds 25 entries per pair.
				double v = Math.round(Math.sin(2*Math.PI*freq*t)*amp);
				listDecoded.add(""+v);
				t += t_skip;
			}
		}
		
		
		// Step 2: Amplitude and its summary label
		AmplitudeInfo ampinfo = getAmplitudeInfo(amplitudes);
		JSONObject objAmp = new JSONObject();
		objAmp.put("Low", ""+ampinfo.low);
		objAmp.put("LowMedium", ""+ampinfo.lowMed);
		objAmp.put("Medium", ""+ampinfo.med);
		objAmp.put("MediumHigh", ""+ampinfo.medHigh);
		objAmp.put("High", ""+ampinfo.high);
		objAmp.put("SummaryLabel", ampinfo.label);
		
		// Step 3: Frequency and its summary label
		FreqInfo freqinfo = getFreqInfo(freqs,amplitudes);
		JSONObject objFreq = new JSONObject();
		objFreq.put("Low", ""+freqinfo.low);
		objFreq.put("Medium", ""+freqinfo.med);
		objFreq.put("High", ""+freqinfo.high);
		objFreq.put("SummaryLabel", freqinfo.label);
		
		EVENTINFO.put("DecodedData", listDecoded);
		EVENTINFO.put("Amplitude", objAmp);
		EVENTINFO.put("Frequency", objFreq);
		
		return EVENTINFO;
	}
	
	private AmplitudeInfo getAmplitudeInfo(double[] amplitudes) {
		// Step 2: Amplitude and its summary label
		int Amp_Low = 0;
		int Amp_LowMed = 0;
		int Amp_Med = 0;
		int Amp_MedHigh = 0;
		int Amp_High = 0;
		for (int i = 0; i < amplitudes.length; i++)
		{
			double amp = amplitudes[i];
			// Bands are (40,60] Low, (60,80] LowMedium, (80,100] Medium, (100,120] MediumHigh and
			// above 120 High.
			if (amp > 120)
			{
				Amp_High ++;
			}
			if (amp > 100 && amp <= 120)
			{
				Amp_MedHigh ++;
			}
			if (amp > 80 && amp <= 100)
			{
				Amp_Med ++;
			}
			if (amp > 60 && amp <= 80)
			{
				Amp_LowMed ++;
			}
			if (amp > minSignificantAmp && amp <= 60)
			{
				Amp_Low ++;
			}
		}
		// Percentage calculation
		int totalAmp = Amp_Low + Amp_LowMed + Amp_Med + Amp_MedHigh + Amp_High;
		if (totalAmp > 0)
		{
			// Percentages are truncated, so they can sum below 100; three bands with one count
			// each give 33 apiece.
			Amp_Low = (int)(100*Amp_Low/(double)totalAmp);
			Amp_LowMed = (int)(100*Amp_LowMed/(double)totalAmp);
			Amp_Med = (int)(100*Amp_Med/(double)totalAmp);
			Amp_MedHigh = (int)(100*Amp_MedHigh/(double)totalAmp);
			Amp_High = (int)(100*Amp_High/(double)totalAmp);
		} 
		else
		{
			// With no significant amplitudes, the result reports 100% Low.
			Amp_Low = 100;
			Amp_LowMed = 0;
			Amp_Med = 0;
			Amp_MedHigh = 0;
			Amp_High = 0;
		}
		
		// Summary Label
		String ampLabel;
		// Low wins any tie. The LowMedium branch uses strict comparisons against MediumHigh and
		// High. For example, with LowMedium 50 and MediumHigh 50, the label falls through to
		// MediumHigh.
		if (Amp_Low >= Amp_LowMed && Amp_Low >= Amp_Med && Amp_Low >= Amp_MedHigh && Amp_Low >= Amp_High)
		{
			ampLabel = "Low";
		} 
		else if (Amp_LowMed >= Amp_Low && Amp_LowMed >= Amp_Med && Amp_LowMed > Amp_MedHigh && Amp_LowMed > Amp_High)
		{
			ampLabel = "LowMedium";
		}
		else if (Amp_Med >= Amp_Low && Amp_Med >= Amp_LowMed && Amp_Med >= Amp_MedHigh && Amp_Med >= Amp_High)
		{
			ampLabel = "Medium";
		} 
		else if (Amp_MedHigh >= Amp_Low && Amp_MedHigh >= Amp_LowMed && Amp_MedHigh >= Amp_Med && Amp_MedHigh >= Amp_High)
		{
			ampLabel = "MediumHigh";
		} 
		else
		{
			ampLabel = "High";
		}	
		AmplitudeInfo info = new AmplitudeInfo();
		info.low = Amp_Low ;
		info.lowMed =  Amp_LowMed;
		info.med = Amp_Med;
		info.medHigh = Amp_MedHigh;
		info.high = Amp_High;
		info.label = ampLabel;
		return info;
	}
	
	private FreqInfo getFreqInfo(double[] freqs, double[] amplitudes) {
		// Step 3: Frequency and its summary label
		int Freq_Low = 0;
		int Freq_Med = 0;
		int Freq_High = 0;
		
		// Amplitudes and frequencies are paired by index, so both arrays must be the same length.
		if (freqs.length != amplitudes.length)
		{
			throw new IllegalArgumentException("Array lengths are different");
		}
		
		for (int i = 0; i < freqs.length; i++)
		{
			if (amplitudes[i] > minSignificantAmp)
			{
				double freq = freqs[i];
				// Bands are above 5.0 High, (2.5,5.0] Medium and (0,2.5] Low. Frequencies at or
				// below 0 are counted nowhere.
				if (freq > 5.0)
				{
					Freq_High ++;
				} 
				if (freq > 2.5 && freq <=5.0)
				{
					Freq_Med ++;
				} 
				if (freq > 0 && freq <=2.5)
				{
					Freq_Low ++;
				} 
			}
		}
		// Percentage calculation
		int totalFreq = Freq_Low + Freq_Med + Freq_High;
		if (totalFreq > 0)
		{
			Freq_Low = (int)(100*Freq_Low/(double)totalFreq);
			Freq_Med = (int)(100*Freq_Med/(double)totalFreq);
			Freq_High = (int)(100*Freq_High/(double)totalFreq);
		} 
		else
		{
			// As with amplitudes, no counted frequencies yields 100% Low.
			Freq_Low = 100;
			Freq_Med = 0;
			Freq_High = 0;
		}
		
		// Summary Label
		String freqLabel;
		// Medium wins ties with either other band, and High beats Low on a tie. Low is chosen only
		// when it strictly exceeds both.
		if (Freq_Med >= Freq_High && Freq_Med >= Freq_Low)
		{
			freqLabel = "Medium";
		} 
		else if (Freq_High >= Freq_Low && Freq_High >= Freq_Med)
		{
			freqLabel = "High";
		} 
		else
		{
			freqLabel = "Low";
		}
		
		FreqInfo info = new FreqInfo();
		info.low = Freq_Low;
		info.med = Freq_Med;
		info.high = Freq_High;
		info.label = freqLabel;
		
		return info;
	}
}
