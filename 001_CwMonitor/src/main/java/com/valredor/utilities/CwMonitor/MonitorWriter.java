package com.valredor.utilities.CwMonitor;

import IdlStubs.IEngine;
import IdlStubs.IEngineHelper;
import IdlStubs.IMonitorManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.omg.CORBA.NO_IMPLEMENT;

/**
 * This abstract class serves as a base class for threads
 * that monitor and entity and write the results to a log file:
 */
public abstract class MonitorWriter implements Runnable
{
    /**
     * Static, so all writer threads share one manager, and the static flag makes the bind happen
     * only once per process.
     */
    protected static IMonitorManager m_oMonMan = null;
    
    private static boolean connected = false;
    
    protected String m_sOutputDir;
    protected String m_sEntity;
    protected long m_lIntervall;
    
    private SimpleDateFormat dateFormat;
    
    /**
     * @param p_sEntity - the name of the entity to be monitored.
     * @param p_sOutputDir - the directory the logging files are written to.
     * @param p_lIntervall - the intervall.
     */
    public MonitorWriter(String p_sEntity, String p_sOutputDir, long p_lIntervall)
    {
        m_sEntity        = p_sEntity;
        m_lIntervall     = p_lIntervall;
        m_sOutputDir     = p_sOutputDir;
        // HH is the 24-hour clock, so 14:05 appears as 14:05:00.
        dateFormat       = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        
        // Monitor.s_Orb and Monitor.s_sServer must be set before any writer is built.
        connect();
    }

    /**
     * This method connects to the repository and gets the
     * IMonitorManager interface.
     * @return true if connect succeeded. 
     */
    protected static synchronized boolean connect()
    {
        try
        {
            // Once connected, later calls return true without binding again.
            if (!connected)
            {
                IEngine oEngine = IEngineHelper.bind(Monitor.s_Orb, Monitor.s_sServer);
                m_oMonMan = oEngine.IgetMonitorManager();
                connected = true;
            }
        }
        catch (NO_IMPLEMENT ex)
        {
            System.out.println("ICS with name " + Monitor.s_sServer + " not found.");
            // An unknown server name ends the whole process.
            System.exit(1);
        }
        catch (Exception ex)
        {
            // Other failures leave connected false, so the next call retries.
            ex.printStackTrace();
        }
        return connected;
    }

    /**
     * Method to monitor the entity.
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
     * Opens the logging file for the given entity. 
     *  
     * @param p_sEntity the entity to monitor.
     * @return a BufferedWriter to write the polled values
     */
    protected BufferedWriter openFile(String p_sEntity)
    {
        BufferedWriter fWriter = null;
        
        try
        {
            // The path is directory + separator + entity + ".log", e.g. C:\logs and X give
            // C:\logs\X.log.
            File fOutput = new File(m_sOutputDir + File.separator + p_sEntity + ".log");
            // Without append mode, an existing file is overwritten on each start; on failure null
            // is returned.
            fWriter = new BufferedWriter(new FileWriter(fOutput));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return fWriter;
    }
    
    /**
     * @return a timestamp.
     */
    protected String getTimeStamp()
    {
        return dateFormat.format(new Date());
    }
}
