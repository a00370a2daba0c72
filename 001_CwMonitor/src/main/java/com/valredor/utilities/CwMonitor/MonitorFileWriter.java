package com.valredor.utilities.CwMonitor;

import IdlStubs.RequiredMonitorNames;

import java.io.BufferedWriter;

/**
 * This abstract implementation of MonitorWriter writes
 * the monitored values to a log file.
 */
public abstract class MonitorFileWriter
    extends MonitorWriter
    implements Runnable
{
    /**
     * Opened lazily by getWriter().
     */
    protected BufferedWriter m_fWriter = null;

    /**
     * @param p_sEntity - the name of the entity to be monitored.
     * @param p_sOutputDir - the directory the logging files are written to.
     * @param p_lIntervall - the intervall.
     */
    public MonitorFileWriter(String p_sEntity, String p_sOutputDir, long p_lIntervall)
    {
        super(p_sEntity, p_sOutputDir, p_lIntervall);
    }
    
    /**
     * Writes the header to the log file.
     */
    protected abstract void writeHeader();
    
    /**
     * @return The BufferedWriter for the log file.
     */
    protected BufferedWriter getWriter()
    {
        // A failed open leaves this null, so the next call tries again.
        if (null == m_fWriter)
        {
            // Assigned before writeHeader(), because writeHeader() calls getWriter() again through
            // writeArrayHeader(); the nested call then returns this writer instead of opening
            // another.
            m_fWriter = openFile(m_sEntity);
            writeHeader();
            return m_fWriter;
        }
        
        return m_fWriter;
    }
    /**
     * Method is called from run() to monitor the entity.
     * This implementation writes the values to a log file.
     */
    protected abstract void monitor();
    
    /**
     * This method is the polling thread which runs for
     * every entity to monitor. In case of an exception
     * it retries to login to the repository and continues
     * the polling.
     */
    public void run()
    {
        // Endless loop; the pause between polls is m_lIntervall milliseconds.
        while (true)
        {
            try
            {
                monitor();
                // wait polling intervall.
                Wait oWait = new Wait();
                Thread oThread = new Thread(oWait);
                Thread.sleep(m_lIntervall);
                oThread.stop();
            }
            catch (Exception ex)
            {
                // Try again to connect to the repo
                connect();
            }
        }
    }
    
    /**
     * This method writes an array header to the log file.
     * @param p_aoMonNames - The array regarding the monitors for polling
     */
    protected void writeArrayHeader(RequiredMonitorNames[] p_aoMonNames)
    {
        try 
        {
            BufferedWriter fWriter = getWriter();
            // The first line contains the Timestamp to see the row date assigned
            // and then the values
            fWriter.write("Timestamp\t");
            // Names are written in array order, matching the order of the values in each row.
            for (int i = 0; i < p_aoMonNames.length; i++)
            {
                fWriter.write(p_aoMonNames[i].name + "\t");
            }
            fWriter.write("\r\n");
            fWriter.flush();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
