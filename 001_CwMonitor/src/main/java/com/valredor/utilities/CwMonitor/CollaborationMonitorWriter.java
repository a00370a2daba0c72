package com.valredor.utilities.CwMonitor;

import IdlStubs.MonitorValue;
import IdlStubs.RequiredMonitorNames;

import java.io.BufferedWriter;

/**
 * This thread monitors a collaboration.
 */
public class CollaborationMonitorWriter 
    extends MonitorFileWriter
    implements Runnable
{
    /**
     * Columns of the header and of each row follow this array order, so adding a name adds a
     * column to both.
     */
    private static final RequiredMonitorNames[] REQUIRED_NAMES = 
    {
        new RequiredMonitorNames("CollabRunningMode"),
        new RequiredMonitorNames("CollabNumOfAccessEvents"), 
        new RequiredMonitorNames("CollabNumOfFailedAccessEvents"),
        new RequiredMonitorNames("CollabNumOfEventsFailed"),
        new RequiredMonitorNames("CollabNumOfConcurrentEvents"),
        new RequiredMonitorNames("CollabNumOfEventsProc"),
        new RequiredMonitorNames("CollabNumOfEventsQueued"), 
        new RequiredMonitorNames("CollabMaxNumOfConcurrentEvents")        
    };

    /**
     * @param p_sEntity - the name of the collaboration.
     * @param p_sOutputDir - the directory the logging files are written to.
     * @param p_lIntervall - the intervall.
     */
    public CollaborationMonitorWriter(String p_sEntity, String p_sOutputDir, long p_lIntervall)
    {
        super(p_sEntity, p_sOutputDir, p_lIntervall);
        m_sEntity = p_sEntity;
    }

    /* (non-Javadoc)
     * @see com.valredor.utilities.CwMonitor.MonitorFileWriter#writeHeader()
     */
    protected void writeHeader()
    {
        writeArrayHeader(REQUIRED_NAMES);
    }
    /* (non-Javadoc)
     * @see com.valredor.utilities.CwMonitor.MonitorWriter#monitor()
     */
    protected void monitor()
    {
        try 
        {
            // get the monitor values
            MonitorValue[] aValues = 
                m_oMonMan.IpollMonitors(m_sEntity, "1", REQUIRED_NAMES);
            
            // The first call opens the file and writes the header, so the header always comes
            // before the first row.
            BufferedWriter fWriter = getWriter();
            // write the monitor values to the log file
            if (aValues.length > 0)
            {
                // Each row starts with the timestamp, followed by the values
                fWriter.write(getTimeStamp() + "\t");
                for (int i = 0; i < aValues.length; i++)
                {
                    String sValue = aValues[i].value;
                    // A null value still gets its tab, so later columns stay under their header
                    // names.
                    if (null != sValue)
                        fWriter.write(sValue);
                    fWriter.write("\t");
                }
                fWriter.write("\r\n"); 
                // Flushing each row makes it reach the file at once.
                fWriter.flush();
            }
                        
        }
        catch (Exception ex)
        {
            // Errors are printed and swallowed here, so run() never sees them and never calls
            // connect() for them.
            ex.printStackTrace();
        }
    }
}
