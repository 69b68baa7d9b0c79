/*
 * A splash view that moves a progress marker along a bar and then shows the login page.
 * onSizeChanged stores the size, starts the web page setup and fixes where paint places the bar;
 * paint sets beginX and endX, and run, on its own thread, moves curX between them and posts a
 * redraw of the bar strip about every 5 ms. When curX reaches endX, mShow goes to the handler and
 * the loop stops.
 */
package com.belnerel.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

import com.belnerel.moa.R;
import com.belnerel.moa.WebClient;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class LoadingPage extends View implements Runnable
{
	int beginX = 0;
	int endX = 0;
	int progressH;
	Image logo;
	Image progress;
	Image proBar;
	WebClient midlet;
	Handler handler;
	boolean quit = false;
	int curX;

	public int width;
	public int height;

	public LoadingPage(MIDlet context, Handler handler)
	{
		super(context);
		midlet = (WebClient) context;
		this.handler = handler;
		setBackgroundDrawable(getResources().getDrawable(R.drawable.background));

		try
		{
			progress = Image.createImage(R.drawable.progress_2,
					getResources());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			proBar = Image.createImage(R.drawable.progress_1,
					getResources());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		width = w;
		height = h;

		midlet.initWebPage(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Graphics g = new Graphics();
		g.setCanvas(canvas);
		paint(g);
	}

	final Runnable mInit = new Runnable()
	{
		public void run()
		{
			midlet.initWebPage(width, height);
		}
	};

	final Runnable mShow = new Runnable()
	{
		public void run()
		{
			midlet.showWebPage(R.layout.login, true);
		}
	};

	final Runnable mLogin = new Runnable()
	{
		public void run()
		{
			midlet.showLoginPage(false);
		}
	};

	protected void paint(Graphics g)
	{
		g.setClip(0, 0, width, height);

		progressH = 0;

		try
		{
			if (proBar != null)
			{
				int imgW = proBar.getWidth();
				int de = (width - imgW) / 2;
				// For a 480x800 view and a 400-wide bar: de is 40, the bar sits at x 40 and y 610,
				// and the marker runs from 65 to 415.
				progressH = height / 2 + height / 4 + 10;
				g.drawImage(proBar, width - de - imgW, progressH, 0);
				beginX = width - de - imgW + 25;
				endX = beginX + imgW - 50;

				// run may start before the first paint, while beginX is still 0, so the marker is
				// pulled up to the bar's start here.
				if (curX < beginX)
				{
					curX = beginX;
				}
				if (progress != null)
				{
					g.drawImage(progress, curX, progressH-10, 0);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void drawBackground(Graphics g, int w, int h,
			int alpha, Resources resource)
	{
		if (h > 0)
		{
			g.setColor(alpha);
			g.fillRoundRectGradiently(0, 0, w, h, 0, 0,
					new int[]
					{ resource.getColor((R.color.loading_page_from)) | alpha,
							resource.getColor(R.color.loading_page_to) | alpha }, 1);
		}
	}

	@Override
	public void run()
	{
		curX = beginX;

		int de;
		while (!quit)
		{
			// Screens wider than 320 advance 2px per step, so the example above takes 175 steps of
			// at least 5 ms each.
			if (width <= 320)
			{
				++curX;
			} else
			{
				curX += 2;
			}
			// endX stays 0 until paint runs, so the loop cannot finish before the bar has been
			// placed.
			if (endX > 0 && curX >= endX)
			{
				handler.post(mShow);
				quit = true;
				curX = beginX;
			}

			de = 0;
			if (progress != null)
			{
				de = progress.getHeight();
			}
			postInvalidate(beginX, progressH-10, width, progressH+de);
			
			try
			{
				Thread.sleep(5);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
