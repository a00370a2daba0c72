package com.valredor.utilities.CwMonitor;

import IdlStubs.MonitorValue;
import IdlStubs.RequiredMonitorNames;

import java.io.BufferedWriter;

/**
 * This thread monitors a connector.
 */
public class ConnectorMonitorWriter 
    extends MonitorFileWriter
    implements Runnable
{
    /**
     * The result is read by position: index 0 as subscriptions and index 1 as consumes, so this
     * order must stay.
     */
    private static final RequiredMonitorNames[] REQUIRED_NAMES = 
    {
        new RequiredMonitorNames("ConnEventsRetrieved"),
        new RequiredMonitorNames("ConnRequestsProc")
    };
    
    /**
     * @param p_sEntity - the connector name.
     * @param p_sOutputDir - the directory the logging files are written to.
     * @param p_lIntervall - the intervall.
     */
    public ConnectorMonitorWriter(String p_sEntity, String p_sOutputDir, long p_lIntervall)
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
            MonitorValue[] aValues = 
                m_oMonMan.IpollMonitors(m_sEntity, "2", REQUIRED_NAMES);
            
            // The first call opens the file and writes the header built from REQUIRED_NAMES.
            BufferedWriter fWriter = getWriter();
            
            // Count the consumes and subscriptions
            int iConsumes = 0;
            int iSubscriptions = 0;
            
            // first the subscriptions
            MonitorValue[] aoSubscriptions = aValues[0].MonitorElements; 
            // A null or empty list adds nothing, so that sum stays 0.
            if (null != aoSubscriptions && aoSubscriptions.length > 0)
            {
                for (int i = 0; i < aoSubscriptions.length; i++)
                {
                    MonitorValue[] aoItems = aoSubscriptions[i].MonitorElements;
                    // Each entry's own element list must be non-null, or the poll throws and no
                    // row is written.
                    for (int j = 0; j < aoItems.length; j++)
                    {
                        // Sums across all subscriptions, e.g. 3 and 5 give 8; a non-numeric value
                        // throws and skips the row.
                        if (aoItems[j].name.equals("ConnEventsNum"))
                            // This is one subscription giving ConnEventsNum events
                            iSubscriptions += Integer.parseInt(aoItems[j].value);
                    }
                }
            }
            // and now the consumes
            MonitorValue[] aoConsumes = aValues[1].MonitorElements; 
            if (null != aoConsumes && aoConsumes.length > 0)
            {
                for (int i = 0; i < aoConsumes.length; i++)
                {
                    MonitorValue[] aoItems = aoConsumes[i].MonitorElements;
                    for (int j = 0; j < aoItems.length; j++)
                    {
                        if (aoItems[j].name.equals("ConnRequestsNum"))
                            // This is one consume giving ConnRequestsNum events
                            iConsumes += Integer.parseInt(aoItems[j].value);
                    }
                }
            }
            // Each row is timestamp, subscriptions, consumes, in the header's order.
            fWriter.write(
                getTimeStamp() + "\t" +
                iSubscriptions + "\t" +
                iConsumes + "\r\n"
            );
            
            fWriter.flush();

        }
        catch (Exception ex)
        {
            // Swallowed here, so run() does not reconnect for these errors.
            ex.printStackTrace();
        }
    }
}
