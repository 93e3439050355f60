/*
 * A background writer that takes queued strings and writes them, UTF-8 encoded, to a data output
 * stream in the order they were queued. sendMessage appends and interrupts the thread to wake it
 * from its minute-long sleep. disable clears the work flag and interrupts it so run ends.
 */
package org.ZALVEZA.ScrubDC.Components;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OutputThread extends Thread
{
	private DataOutputStream output;
	private List<String> outputBuffer;
	private boolean work;

	public OutputThread(DataOutputStream newOutput)
	{
		this.output = newOutput;
		// Filled from other threads while this one takes from it.
		outputBuffer = Collections.synchronizedList(new ArrayList<>());
		work = true;
	}

	public void disable()
	{
		this.work = false;
		this.interrupt();
	}

	public void sendMessage(String message)
	{
		this.outputBuffer.add(message);
		this.interrupt();
	}

	public void run()
	{
		String command;
		while (work)
		{
			try
			{
				while (outputBuffer.size() > 0 && work)
				{
					command = outputBuffer.get(0);
					outputBuffer.remove(0);
					SendCommand(command);
				}
				// An interrupt from sendMessage or disable ends this sleep with an
				// InterruptedException. That is caught below, so the loop checks work again and
				// drains any new messages.
				sleep(60000);
			}
			catch (Exception ex) {}
		}
	}

	private void SendCommand(String command) throws Exception
	{
		output.write(command.getBytes("UTF-8"));
	}
}
