/*
 * Polls six server-wide counters once per interval and appends one tab-separated row per poll to a
 * single log file named after "ServerMonitor". The loop is MonitorFileWriter.run, which calls
 * monitor(); the first getWriter call opens the file and writes the header built from
 * REQUIRED_NAMES, so each column name lines up with the value read at the same index.
 */
package com.valredor.utilities.CwMonitor;

import IdlStubs.MonitorValue;
import IdlStubs.RequiredMonitorNames;

import java.io.BufferedWriter;

/**
 * 
 * This class monitors the ICS server.
 */
class ServerMonitor 
    extends MonitorFileWriter
    implements Runnable
{
    /**
     * Order matters: monitor() reads the results by index 0 to 5 and the header lists the names in
     * this order, so column n of a row belongs to the nth name here.
     */
    private static final RequiredMonitorNames[] REQUIRED_NAMES = 
    {
        new RequiredMonitorNames("ServerNumOfConnectionsCreated"),
        new RequiredMonitorNames("ServerNumOfConnectionsInUse"),
        new RequiredMonitorNames("ServerMaxNumOfConnections"),
        new RequiredMonitorNames("ServerHighWaterMark"),
        new RequiredMonitorNames("ServerNumOfEventsProcessed"),
        new RequiredMonitorNames("ServerNumOfEventsFailed")
    };

    private final String DB_ENTITY = "DBConnection";

    /**
     * @param p_sOutputDir - the directory the logging files are written to.
     * @param p_lIntervall - the intervall.
     */
    public ServerMonitor(String p_sOutputDir, long p_lIntervall)
    {
        super("ServerMonitor", p_sOutputDir, p_lIntervall);
    }

    /**
     * Writes to the class's single file from getWriter; on the first call this opens the file and
     * writes the header before the row.
     */
    private void writeLine(String p_sEntity, String p_sInfo)
    {
        BufferedWriter fWriter = getWriter();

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
    /* (non-Javadoc)
     * @see com.valredor.utilities.CwMonitor.MonitorFileWriter#writeHeader()
     */
    protected void writeHeader()
    {
        writeArrayHeader(REQUIRED_NAMES);
    }
    /**
     * A null value is logged as 0; a non-numeric string throws NumberFormatException, which
     * monitor() catches, and that poll writes no row.
     */
    private int parseOrZero(String p_sStringValue)
    {
        if (null != p_sStringValue)
            return Integer.parseInt(p_sStringValue);
        return 0;
    }
    protected void monitor()
    {
        try 
        {
            MonitorValue[] aMonValues = 
            m_oMonMan.IpollMonitors(Monitor.s_sServer, "0", REQUIRED_NAMES);
            // Indexes 0 to 5 rely on the results coming back in REQUIRED_NAMES order.
            int iServConCreated  = parseOrZero(aMonValues[0].value);
            int iServConInUse    = parseOrZero(aMonValues[1].value);
            int iServConMax      = parseOrZero(aMonValues[2].value);
            int iServConHighWater= parseOrZero(aMonValues[3].value);
            int iServNumProcessed= parseOrZero(aMonValues[4].value);
            int iServNumFailed   = parseOrZero(aMonValues[5].value);
            
            // The row is timestamp, then created, in use, max, high water, processed and failed
            // counts, separated by tabs and ended with CRLF.
            writeLine(
                DB_ENTITY,
                getTimeStamp() + "\t" +
                    iServConCreated + "\t" +
                    iServConInUse + "\t" +
                    iServConMax + "\t" +
                    iServConHighWater + "\t" +
                    iServNumProcessed + "\t" +
                    iServNumFailed + "\r\n"
            );
        }
        catch (Exception ex)
        {
            // If we couldn't write to the log file something is wrong...
            ex.printStackTrace();
        }
    }
}
