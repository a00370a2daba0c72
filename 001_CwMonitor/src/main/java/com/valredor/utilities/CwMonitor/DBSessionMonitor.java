/*
 * Polls the server's database connection pools once per interval and writes one tab-separated row
 * per pool into a file of that pool's own. The polling loop is MonitorWriter.run, which calls
 * monitor(); monitor reads every pool element of one composite monitor, picks three counters from
 * it and hands them to writeSessionLine. writeLine then asks getSessionWriter for the pool's
 * writer, which opens the file and writes its header the first time a pool name is seen. The
 * writers table and sessionCount are the state kept between polls.
 */
package com.valredor.utilities.CwMonitor;

import IdlStubs.MonitorValue;
import IdlStubs.RequiredMonitorNames;

import java.io.BufferedWriter;
import java.util.Hashtable;

/**
 * This thread monitors the number of open connections
 * to databases.
 * Each pool gets its own file, so this class keeps a writer per pool instead of the single
 * writer of MonitorFileWriter.
 */
class DBSessionMonitor 
    extends MonitorWriter
    implements Runnable
{
    /**
     * One composite monitor whose elements are the pools; each pool element carries its own named
     * counters, which monitor() reads one level further down.
     */
    private static final RequiredMonitorNames[] REQUIRED_NAMES = 
    {
        new RequiredMonitorNames("ServerDatabaseConnectionPools"),
    };

    /**
     * Column order matches the row built in writeSessionLine, so the open-connection count sits
     * under "Created".
     */
    private final String HEADER = "Time\tCreated\tIn Use\tHighwater\r\n";
    
    /**
     * Numbers the files of pools whose names start with "dynamic": the first such pool gets
     * DBSession-0, the next DBSession-1. It only grows, so no file name is handed out twice in one
     * run.
     */
    private int sessionCount;
   
    /**
     * Maps a pool name to its open writer, so each pool's file is opened and headed once and then
     * reused on every later poll.
     */
    private Hashtable writers;
    
    /**
     * @param p_sOutputDir - the directory the logging files are written to.
     * @param p_lIntervall - the intervall.
     */
    public DBSessionMonitor(String p_sOutputDir, long p_lIntervall)
    {
        super("DBMonitor", p_sOutputDir, p_lIntervall);
        sessionCount = 0;
        writers = new Hashtable();
    }
 
    /**
     * Returns the cached writer for the pool, or opens, heads and caches a new one; if opening or
     * writing fails the trace is printed and null is returned.
     */
    private BufferedWriter getSessionWriter(String p_sEntity)
    {
        try
        {
            BufferedWriter fWriter = (BufferedWriter)writers.get(p_sEntity);
            if (null == fWriter)
            {
                // A "dynamic" pool, say "dynamicA", goes to DBSession-0.log with an extra first
                // line naming the pool; any other pool uses its own name as the file name.
                if (p_sEntity.startsWith("dynamic"))
                {
                    String sFilename = "DBSession-" + sessionCount;
                    sessionCount++;
                    fWriter = openFile(sFilename);
                    fWriter.write("Monitor DBSession: " + p_sEntity + "\r\n");
                    System.out.println("Monitor DBSession: " + p_sEntity);
                }
                else
                {
                    fWriter = openFile(p_sEntity);
                    System.out.println("Monitor DB connections");
                }
                fWriter.write(HEADER);
                // The writer is cached only after the writes above succeed, so a pool whose file
                // failed to open is tried again on the next poll.
                writers.put(p_sEntity, fWriter);
                fWriter.flush();
            }
            return fWriter;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    private void writeLine(String p_sEntity, String p_sInfo)
    {
        BufferedWriter fWriter = getSessionWriter(p_sEntity);

        try
        {
            fWriter.write(p_sInfo);
            fWriter.flush();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    private void writeSessionLine(String p_szSession,
        int p_iOpen,
        int p_iInUse,
        int p_iHighWater
    )
    {
        // Row layout is timestamp, open, in use, high water; a -1 means that counter was missing
        // from the pool's element.
        writeLine(
            p_szSession,
            getTimeStamp() + "\t" +
                p_iOpen + "\t" +
                p_iInUse + "\t" +
                p_iHighWater + "\r\n"
        );
    }
    
    /**
     * Left empty because each pool file gets its header in getSessionWriter when it is first
     * opened.
     */
    protected void writeHeader()
    {
        // Handled in getSessionWriter
    }
    /* (non-Javadoc)
     * @see com.valredor.utilities.CwMonitor.MonitorWriter#monitor()
     */
    protected void monitor()
    {
        try 
        {
            MonitorValue[] aMonValues = 
            m_oMonMan.IpollMonitors(Monitor.s_sServer, "0", REQUIRED_NAMES);
            
            for (int i=0; i < aMonValues[0].MonitorElements.length; i++)
            {
                String szDBSession = aMonValues[0].MonitorElements[i].name;
                
                // -1 marks a counter not reported for this pool, so it stays visible in the row
                // instead of reading as zero.
                int iSessConHighWater = -1;
                int iSessConInUse = -1;
                int iSessConOpen = -1;
                
                for (int j=0; j < aMonValues[0].MonitorElements[i].MonitorElements.length; j++)
                {
                    String sMonName = aMonValues[0].MonitorElements[i].MonitorElements[j].name;
                    // Names other than these three are ignored; if a name occurs twice, the later
                    // value wins.
                    if (sMonName.equals("ServerPoolHighWaterMark"))
                        iSessConHighWater = Integer.parseInt(
                            aMonValues[0].MonitorElements[i].MonitorElements[j].value);
                    else if (sMonName.equals("ServerPoolNumOfInUseConnections"))
                        iSessConInUse = Integer.parseInt(
                            aMonValues[0].MonitorElements[i].MonitorElements[j].value);
                    else if (sMonName.equals("ServerPoolNumOfOpenConnections"))
                        iSessConOpen = Integer.parseInt(
                            aMonValues[0].MonitorElements[i].MonitorElements[j].value);
                }
                writeSessionLine(szDBSession, iSessConOpen, iSessConInUse, iSessConHighWater);                    
            }
        }
        catch (Exception ex)
        {
            // A failed poll or a non-numeric value stops the loop, so pools after the failing one
            // get no row this round, while rows already written stay. Because the exception ends
            // here, run() does not call connect() for it.
            ex.printStackTrace();
        }
    }
}
