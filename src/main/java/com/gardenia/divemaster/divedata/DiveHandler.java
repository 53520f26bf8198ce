package com.gardenia.divemaster.divedata;

import com.gardenia.divemaster.core.Global;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Reads, writes and decodes dives.
 *
 * .dive file (one per day, <user>/yyyy/MM/<first dive yyyyMMddHHmmss>.dive): per dive the 34-byte
 * tagSummary, its fields in declaration order, then wNumLog 5-byte tagDiveLog records (ucHR,
 * wDepth, siTemp); little-endian, no header. Units: depth 0.01 m, temperature 0.1 C, calorie
 * 0.001 kcal. The .note file beside it holds one 512-byte UTF-16LE slot per dive.
 *
 * Watch memory image (diver.bin): dives from address 0, each a 32-byte tagSummaryMem (fields in
 * declaration order, little-endian) followed by wNumLog 4-byte tagDiveLogMem values. A record
 * whose SttYY is 0xFF (erased flash) ends the list, as does the end of the dive area: the last
 * 1 KB (watch info at 0xFC00 of a 64 KB watch) is not dive memory. tagDiveLogMem.ucHR_DepthTemp
 * holds the heart rate in bits 31-24, the depth in 0.01 m in bits 23-10 and the signed
 * temperature in 0.1 C in bits 9-0. The low three bits of ucFlag select the sample interval from
 * SAMPLE_SECONDS.
 */
public  class DiveHandler {
    static final int[] SAMPLE_SECONDS = {1, 2, 5, 10, 15, 20, 30, 60};
    static final int SUMMARY_MEM_SIZE = 32;
    static final int LOG_SIZE = 5;

    String FileDiveName;
    public ArrayList<tagDive> pdiveList = new ArrayList<tagDive>();
    public tagDailySummary sDailySummary = new tagDailySummary();

    public DiveHandler(String fileName) {
        FileDiveName = fileName;
    }
    /**************************************************************************************************************************
    **
    ** Releases the log lists of a set of dives and empties the set.
    **
    **	parameter :
    **		pdiveList : The collection of dive structures to be freed
    ** Return: None
    **************************************************************************************************************************/
     public void RemoveDive_Structure(ArrayList<tagDive> pdiveList)
    {
        // An empty list returns at once. A null list throws here.
        if ( pdiveList.isEmpty())
            return;
        
        int s1 = pdiveList.size();
        for(int i=0; i < s1; i++){
            
            tagDive sDive = pdiveList.get(i);
            // Every dive must have a non-null log list or this line throws. Dives whose list is
            // already empty keep that list.
            if ( sDive.parr_DiveLogList.isEmpty() == false)
            {
                int s2 = sDive.parr_DiveLogList.size();
                for(int j=0; j < s2; j++){
                    sDive.parr_DiveLogList.remove(0);
                    
                }
                sDive.parr_DiveLogList.clear();
                // The dive now has a null list, and the outer list is cleared below.
                sDive.parr_DiveLogList = null;
            }
                
        }
        
        pdiveList.clear();
        return;
    }

    /**
     * Reads a .dive file and adds its dives to the given list. A dive cut short by the end of the
     * file is left out. The daily summary is recomputed from the list.
     */
    public void ReadDiveFile(String fileName, ArrayList<tagDive> diveList) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(new File(fileName).toPath())).order(ByteOrder.LITTLE_ENDIAN);
            while (buffer.remaining() >= tagSummary.size) {
                tagDive dive = new tagDive();
                tagSummary s = dive.sSummary;
                s.SttYY = buffer.get(); s.SttMM = buffer.get(); s.SttDD = buffer.get();
                s.Stthh = buffer.get(); s.Sttmm = buffer.get(); s.Sttss = buffer.get();
                s.wNumLog = buffer.getShort();
                s.divetimeHH = buffer.get(); s.divetimeMM = buffer.get(); s.divetimeSS = buffer.get();
                s.SurfaceTimeHH = buffer.get(); s.SurfaceTimeMM = buffer.get(); s.SurfaceTimeSS = buffer.get();
                s.MaxDiveTimeHH = buffer.get(); s.MaxDiveTimeMM = buffer.get(); s.MaxDiveTimeSS = buffer.get();
                s.wMaxDepth = buffer.getShort(); s.wAvgDepth = buffer.getShort();
                s.siMinTemp = buffer.getShort(); s.siMaxTemp = buffer.getShort();
                s.dwCalorie = buffer.getInt();
                s.ucMinHR = buffer.get(); s.ucMaxHR = buffer.get(); s.ucAvgHR = buffer.get();
                s.ucFlag = buffer.get(); s.ucAge = buffer.get();
                int numLog = s.wNumLog & 0xFFFF;
                if (buffer.remaining() < numLog * LOG_SIZE)
                    break;
                dive.parr_DiveLogList = new ArrayList<tagDiveLog>();
                for (int i = 0; i < numLog; i++) {
                    tagDiveLog log = new tagDiveLog();
                    log.ucHR = buffer.get();
                    log.wDepth = buffer.getShort();
                    log.siTemp = buffer.getShort();
                    dive.parr_DiveLogList.add(log);
                }
                diveList.add(dive);
            }
        } catch (IOException e) {
            System.out.println("ReadDiveFile: " + e);
        }
        Cal_Daily_Summary(diveList);
    }

    /**
     * Writes the dives as a .dive file, each dive's log count taken from its log list.
     */
    void WriteDiveFile(File file, ArrayList<tagDive> diveList) throws IOException {
        int size = 0;
        for (tagDive dive : diveList)
            size += tagSummary.size + dive.parr_DiveLogList.size() * LOG_SIZE;
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        for (tagDive dive : diveList) {
            tagSummary s = dive.sSummary;
            s.wNumLog = (short) dive.parr_DiveLogList.size();
            buffer.put(s.SttYY).put(s.SttMM).put(s.SttDD).put(s.Stthh).put(s.Sttmm).put(s.Sttss);
            buffer.putShort(s.wNumLog);
            buffer.put(s.divetimeHH).put(s.divetimeMM).put(s.divetimeSS);
            buffer.put(s.SurfaceTimeHH).put(s.SurfaceTimeMM).put(s.SurfaceTimeSS);
            buffer.put(s.MaxDiveTimeHH).put(s.MaxDiveTimeMM).put(s.MaxDiveTimeSS);
            buffer.putShort(s.wMaxDepth).putShort(s.wAvgDepth).putShort(s.siMinTemp).putShort(s.siMaxTemp);
            buffer.putInt(s.dwCalorie);
            buffer.put(s.ucMinHR).put(s.ucMaxHR).put(s.ucAvgHR).put(s.ucFlag).put(s.ucAge);
            for (tagDiveLog log : dive.parr_DiveLogList)
                buffer.put(log.ucHR).putShort(log.wDepth).putShort(log.siTemp);
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), buffer.array());
    }

    /**
     * Removes dive `index` from the .dive file; the file goes when no dive is left.
     */
    public void DeleteSingleDiveRecord(String fileName, int index) {
        ArrayList<tagDive> diveList = new ArrayList<tagDive>();
        ReadDiveFile(fileName, diveList);
        if (index < 0 || index >= diveList.size())
            return;
        diveList.remove(index);
        try {
            if (diveList.isEmpty())
                Files.delete(new File(fileName).toPath());
            else
                WriteDiveFile(new File(fileName), diveList);
        } catch (IOException e) {
            System.out.println("DeleteSingleDiveRecord: " + e);
        }
    }

    /**
     * Removes the note slot of dive `index` from the .note file beside the .dive file, so the
     * later dives keep their notes; the file goes when no slot is left.
     */
    public void DeleteSingleNoteRecord(String fileName, int index) {
        File noteFile = new File(fileName.replace(".dive", ".note"));
        try {
            if (!noteFile.exists())
                return;
            byte[] notes = Files.readAllBytes(noteFile.toPath());
            if (index < 0 || index * 512 >= notes.length)
                return;
            byte[] kept = new byte[notes.length - Math.min(512, notes.length - index * 512)];
            System.arraycopy(notes, 0, kept, 0, index * 512);
            System.arraycopy(notes, notes.length - (kept.length - index * 512), kept, index * 512, kept.length - index * 512);
            if (kept.length == 0)
                Files.delete(noteFile.toPath());
            else
                Files.write(noteFile.toPath(), kept);
        } catch (IOException e) {
            System.out.println("DeleteSingleNoteRecord: " + e);
        }
    }

    /**
     * Totals of the day's dives: counts and times are summed, depth and temperature take the
     * extremes, the average depth is the mean of the dives' maximum depths, and heart rates of 0
     * (no reading) are left out. The result also becomes sDailySummary.
     */
    public tagDailySummary Cal_Daily_Summary(ArrayList<tagDive> diveList) {
        tagDailySummary day = new tagDailySummary();
        int totDive = 0, totSurface = 0, maxDive = 0, sumMaxDepth = 0, sumAvgHR = 0, numHR = 0;
        int minHR = 0, maxHR = 0;
        for (int i = 0; i < diveList.size(); i++) {
            tagSummary s = diveList.get(i).sSummary;
            int dive = ConvertHHMMSS_toDurationInSec(s.divetimeHH, s.divetimeMM, s.divetimeSS);
            totDive += dive;
            totSurface += ConvertHHMMSS_toDurationInSec(s.SurfaceTimeHH, s.SurfaceTimeMM, s.SurfaceTimeSS);
            maxDive = Math.max(maxDive, dive);
            sumMaxDepth += s.wMaxDepth;
            day.wMaxDepth = (short) Math.max(day.wMaxDepth, s.wMaxDepth);
            day.siMinTemp = (short) (i == 0 ? s.siMinTemp : Math.min(day.siMinTemp, s.siMinTemp));
            day.siMaxTemp = (short) (i == 0 ? s.siMaxTemp : Math.max(day.siMaxTemp, s.siMaxTemp));
            day.dwCalorie += s.dwCalorie;
            if ((s.ucMaxHR & 0xFF) != 0) {
                minHR = numHR == 0 ? s.ucMinHR & 0xFF : Math.min(minHR, s.ucMinHR & 0xFF);
                maxHR = Math.max(maxHR, s.ucMaxHR & 0xFF);
                sumAvgHR += s.ucAvgHR & 0xFF;
                numHR++;
            }
        }
        day.dwNoOfDives = diveList.size();
        int n = Math.max(1, diveList.size());
        byte[] t = SplitDuration(totDive + totSurface);
        day.ucTotTimeHH = t[0]; day.ucTotTimeMM = t[1]; day.ucTotTimeSS = t[2];
        t = SplitDuration(totDive);
        day.ucTotDiveTimeHH = t[0]; day.ucTotDiveTimeMM = t[1]; day.ucTotDiveTimeSS = t[2];
        t = SplitDuration(totSurface);
        day.ucTotSurfaceTimeHH = t[0]; day.ucTotSurfaceTimeMM = t[1]; day.ucTotSurfaceTimeSS = t[2];
        t = SplitDuration(totDive / n);
        day.ucAvgDiveTimeHH = t[0]; day.ucAvgDiveTimeMM = t[1]; day.ucAvgDiveTimeSS = t[2];
        t = SplitDuration(maxDive);
        day.ucMaxDiveTimeHH = t[0]; day.ucMaxDiveTimeMM = t[1]; day.ucMaxDiveTimeSS = t[2];
        day.wAvgDepth = (short) (sumMaxDepth / n);
        day.ucMinHR = (byte) minHR;
        day.ucMaxHR = (byte) maxHR;
        day.ucAvgHR = (byte) (sumAvgHR / Math.max(1, numHR));
        sDailySummary = day;
        return day;
    }

    private byte[] SplitDuration(double seconds) {
        byte hour = ConvertDuration_toHH(seconds);
        byte minute = ConvertDuration_toMM(seconds, hour);
        return new byte[] {hour, minute, ConvertDuration_toSS(seconds, hour, minute)};
    }

    public int ConvertHHMMSS_toDurationInSec(byte hour, byte minute, byte second) {
        return hour * 3600 + minute * 60 + second;
    }

    public byte ConvertDuration_toHH(double seconds) {
        return (byte) ((int) seconds / 3600);
    }

    public byte ConvertDuration_toMM(double seconds, byte hour) {
        return (byte) (((int) seconds - hour * 3600) / 60);
    }

    public byte ConvertDuration_toSS(double seconds, byte hour, byte minute) {
        return (byte) ((int) seconds - hour * 3600 - minute * 60);
    }

    /** Seconds between two samples of a dive with this flag. */
    public int GetDiveSampleTime(byte ucFlag) {
        return SAMPLE_SECONDS[ucFlag & 0x07];
    }

    /** Depth in 0.01 m as meters or feet, following the depth unit setting. */
    public double GetDepth(short depth) {
        return Global.settings.getDepthUnit() ? depth * 0.0328084 : depth / 100.0;
    }

    /** Temperature in 0.1 C as Celsius or Fahrenheit, following the temperature unit setting. */
    public double GetTemp(short temperature) {
        return Global.settings.getTemperatureUnit() ? temperature * 0.18 + 32 : temperature / 10.0;
    }

    public String ShowDepthUnit() {
        return Global.resourceBundle.getString(Global.settings.getDepthUnit() ? "UNIT_FT" : "UNIT_M");
    }

    public String ShowTempUnit() {
        return Global.resourceBundle.getString(Global.settings.getTemperatureUnit() ? "UNIT_FAHRENHEIT" : "UNIT_CELSIUS");
    }

    public String ShowDepth_0_01m_String(short depth, boolean withUnit) {
        return String.format("%.2f", GetDepth(depth)) + (withUnit ? " " + ShowDepthUnit() : "");
    }

    public String ShowTemp_0_1C_String(short temperature, boolean withUnit) {
        return String.format("%.1f", GetTemp(temperature)) + (withUnit ? " " + ShowTempUnit() : "");
    }

    /** Calorie in 0.001 kcal as kcal. */
    public String ShowCalorie_0_001_String(int calorie) {
        return String.format("%.1f", calorie / 1000.0);
    }

    /** A heart rate (0-255); 0 means no reading and shows as "---". */
    public String getMaxHR(byte hr) {
        return (hr & 0xFF) == 0 ? "---" : String.valueOf(hr & 0xFF);
    }

    public String getMinHR(byte hr) {
        return getMaxHR(hr);
    }

    /**
     * Decodes the watch's memory image and saves its dives, one .dive file a day, in the user's
     * dated folders. Dives of a day that already has a file are added to it unless a dive with the
     * same start is there.
     *
     * @return the bytes the dives take in the watch's memory
     */
    public int DecodeFile_And_Save_Dive(String binFile) {
        byte[] memory;
        try {
            memory = Files.readAllBytes(new File(binFile).toPath());
        } catch (IOException e) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(memory).order(ByteOrder.LITTLE_ENDIAN);
        int end = memory.length - 1024;
        int pos = 0;
        ArrayList<tagDive> day = new ArrayList<tagDive>();
        while (pos + SUMMARY_MEM_SIZE <= end && memory[pos] != (byte) 0xFF) {
            buffer.position(pos);
            tagSummaryMem m = new tagSummaryMem();
            m.SttYY = buffer.get(); m.SttMM = buffer.get(); m.SttDD = buffer.get();
            m.Stthh = buffer.get(); m.Sttmm = buffer.get(); m.Sttss = buffer.get();
            m.wNumLog = buffer.getShort();
            m.divetimeHH = buffer.get(); m.divetimeMM = buffer.get(); m.divetimeSS = buffer.get(); m.divetimeReserved = buffer.get();
            m.SurfaceTimeHH = buffer.get(); m.SurfaceTimeMM = buffer.get(); m.SurfaceTimeSS = buffer.get(); m.SurfaceTimeReserved = buffer.get();
            m.ucNoOfDives = buffer.get(); m.ucMinHR = buffer.get(); m.ucMaxHR = buffer.get(); m.ucAvgHR = buffer.get();
            m.wMaxDepth = buffer.getShort(); m.siMaxTemp = buffer.getShort(); m.siMinTemp = buffer.getShort();
            m.ucFlag = buffer.get(); m.ucReserved = buffer.get();
            m.ucCalorie = buffer.getInt();
            int next = pos + SUMMARY_MEM_SIZE + (m.wNumLog & 0xFFFF) * 4;
            if (next > end)
                break;

            tagDive dive = new tagDive();
            tagSummary s = dive.sSummary;
            s.SttYY = m.SttYY; s.SttMM = m.SttMM; s.SttDD = m.SttDD;
            s.Stthh = m.Stthh; s.Sttmm = m.Sttmm; s.Sttss = m.Sttss;
            s.wNumLog = m.wNumLog;
            s.divetimeHH = s.MaxDiveTimeHH = m.divetimeHH;
            s.divetimeMM = s.MaxDiveTimeMM = m.divetimeMM;
            s.divetimeSS = s.MaxDiveTimeSS = m.divetimeSS;
            s.SurfaceTimeHH = m.SurfaceTimeHH; s.SurfaceTimeMM = m.SurfaceTimeMM; s.SurfaceTimeSS = m.SurfaceTimeSS;
            s.wMaxDepth = m.wMaxDepth; s.siMinTemp = m.siMinTemp; s.siMaxTemp = m.siMaxTemp;
            s.dwCalorie = m.ucCalorie;
            s.ucMinHR = m.ucMinHR; s.ucMaxHR = m.ucMaxHR; s.ucAvgHR = m.ucAvgHR;
            s.ucFlag = m.ucFlag;
            dive.parr_DiveLogList = new ArrayList<tagDiveLog>();
            int sumDepth = 0;
            for (int i = 0; i < (m.wNumLog & 0xFFFF); i++) {
                tagDiveLogMem logMem = new tagDiveLogMem();
                logMem.ucHR_DepthTemp = buffer.getInt();
                tagDiveLog log = new tagDiveLog();
                log.ucHR = (byte) (logMem.ucHR_DepthTemp >>> 24);
                log.wDepth = (short) ((logMem.ucHR_DepthTemp >>> 10) & 0x3FFF);
                log.siTemp = (short) ((logMem.ucHR_DepthTemp << 22) >> 22);
                sumDepth += log.wDepth;
                dive.parr_DiveLogList.add(log);
            }
            s.wAvgDepth = (short) (sumDepth / Math.max(1, dive.parr_DiveLogList.size()));

            if (!day.isEmpty() && (day.get(0).sSummary.SttYY != s.SttYY || day.get(0).sSummary.SttMM != s.SttMM || day.get(0).sSummary.SttDD != s.SttDD)) {
                SaveDayDives(day);
                day = new ArrayList<tagDive>();
            }
            day.add(dive);
            pos = next;
        }
        if (!day.isEmpty())
            SaveDayDives(day);
        return pos;
    }

    private void SaveDayDives(ArrayList<tagDive> newDives) {
        tagSummary first = newDives.get(0).sSummary;
        File folder = new File(Global.settings.getWorkoutUserPath(true) + File.separatorChar
                + String.format("%04d", first.SttYY + 2000) + File.separatorChar + String.format("%02d", first.SttMM));
        String dayPrefix = String.format("%04d%02d%02d", first.SttYY + 2000, first.SttMM, first.SttDD);
        File file = new File(folder, dayPrefix + String.format("%02d%02d%02d.dive", first.Stthh, first.Sttmm, first.Sttss));
        ArrayList<tagDive> diveList = new ArrayList<tagDive>();
        File[] existing = folder.listFiles();
        if (existing != null) {
            for (File f : existing) {
                if (f.getName().startsWith(dayPrefix) && f.getName().endsWith(".dive")) {
                    file = f;
                    ReadDiveFile(f.getPath(), diveList);
                    break;
                }
            }
        }
        for (tagDive dive : newDives) {
            boolean known = false;
            for (tagDive old : diveList) {
                tagSummary a = old.sSummary, b = dive.sSummary;
                known |= a.Stthh == b.Stthh && a.Sttmm == b.Sttmm && a.Sttss == b.Sttss;
            }
            if (!known)
                diveList.add(dive);
        }
        try {
            WriteDiveFile(file, diveList);
        } catch (IOException e) {
            System.out.println("SaveDayDives: " + e);
        }
    }
}
