/*
 * A counting lock built on the object's monitor: acquire counts callers and makes each one after
 * the first wait, and an interrupted waiter takes back its count and gets false. Both methods are
 * synchronized, so the count and the owner change only under the monitor.
 */
package com.cylevel.smartwatch.utilities;

import com.cylevel.utilities.SWLog;

public class Lock
{
	private static final Thread _IDLE = new Thread();
	private Thread m_t_currentThread;
	private int m_i_count;

	public Lock()
	{
		try
		{
			m_i_count = 0;
			m_t_currentThread = _IDLE;
		}
		catch(Exception e)
		{
			SWLog.e("Lock : Constructor : Exception->" + e.getMessage());
		}
	}

	public synchronized boolean acquire()
	{
		boolean flag = false;
		try 
		{
			if(m_i_count++ > 0)
				try
					{
						wait();
					}
					catch(InterruptedException e) 
					{
						m_i_count--;
						SWLog.e("Lock : acquire : InterruptedException->" + e.getMessage());
						return false;
					}
					catch (Exception e)
					{
						m_i_count--;
						SWLog.e("Lock : acquire : Exception->" + e.getMessage());
						return false;
					}
			m_t_currentThread = Thread.currentThread();
			return true;
		} 
		catch (Exception e) 
		{
			SWLog.e("Lock : acquire : Exception->" + e.getMessage());
		}
		return flag;
	}

	public final synchronized void release()
	{
		try
		{
			// Calls from a thread other than the recorded owner change nothing. The owner
			// decrements the count, and only while callers remain above zero does it clear the
			// owner and wake one waiter.
			if ((!m_t_currentThread.equals(Thread.currentThread()) || (--m_i_count <= 0)))
				return;
			m_t_currentThread = _IDLE;
			notify();
		}
		catch (Exception e)
		{
			SWLog.e("Lock : release : Exception->" + e.getMessage());
		}
	}
}
