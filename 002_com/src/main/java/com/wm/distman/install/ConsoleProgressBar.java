package com.wm.distman.install;

/**
 * A text progress bar for console installs, for percentages from 0 to 100.
 * update() extends the bar on the current line, refresh() prints all of it.
 */
public class ConsoleProgressBar {

	private static final int WIDTH = 50;

	private int percent;
	/** marks printed on the open line, -1 when no line is open */
	private int shown = -1;

	public ConsoleProgressBar() {
		this(0);
	}

	public ConsoleProgressBar(int percent) {
		this.percent = clamp(percent);
	}

	public synchronized void update(int progress) {
		progress = clamp(progress);
		int marks = progress * WIDTH / 100;
		if (shown > marks) {
			System.out.println();
			shown = -1;
		}
		if (shown < 0) {
			System.out.print("[");
			shown = 0;
		}
		while (shown < marks) {
			System.out.print("=");
			shown++;
		}
		percent = progress;
		if (progress >= 100) {
			System.out.println("] 100%");
			shown = -1;
		}
		System.out.flush();
	}

	public synchronized void refresh() {
		refresh(percent);
	}

	public synchronized void refresh(int progress) {
		percent = clamp(progress);
		int marks = percent * WIDTH / 100;
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < WIDTH; i++)
			sb.append(i < marks ? '=' : ' ');
		sb.append("] ").append(percent).append('%');
		System.out.print(sb.toString());
		System.out.flush();
		shown = -1;
	}

	private static int clamp(int progress) {
		return progress < 0 ? 0 : (progress > 100 ? 100 : progress);
	}
}
