package com.rentano.xiaomaolv;

import android.app.Activity;
import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric, its host here, against the stand-in server, and walks
 * a steps file (-Dsteps=FILE; without one it starts the launcher screen and waits). Not a test:
 * its name keeps it out of `mvn test`. See README.md for the steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void run() throws Exception {
		AppDriver d = new AppDriver();
		String file = System.getProperty("steps");
		List<String> steps = file == null ? Arrays.asList("start", "wait 3")
				: Files.readAllLines(Paths.get(file));
		if (steps.isEmpty() || !steps.get(0).trim().startsWith("start")) {
			steps = new java.util.ArrayList<>(steps);
			steps.add(0, "start");
		}
		for (String line : steps) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				step(d, line);
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			System.out.print(d.describe());
		}
	}

	private static void step(AppDriver d, String line) throws Exception {
		String[] w = line.split("\\s+", 3);
		switch (w[0]) {
		case "start":
			Intent intent = new Intent();
			// without a name: the launcher that the manifest declares
			String name = d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName())
					.getComponent().getClassName();
			if (w.length > 1) {
				String[] args = line.split("\\s+");
				name = "com.rentano.xiaomaolv." + args[1];
				for (int i = 2; i < args.length; i++) {
					String[] kv = args[i].split("=", 2);
					putExtra(intent, kv[0], kv[1]);
				}
			}
			d.start(Class.forName(name).asSubclass(Activity.class), intent);
			break;
		case "click":
			d.click(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
			break;
		case "type":
			d.type(w[1], w.length > 2 ? w[2] : "");
			break;
		case "item":
			d.item(w[1], Integer.parseInt(w[2]));
			break;
		case "back":
			d.back();
			break;
		case "scan":
			d.scan(line.substring(line.indexOf(' ') + 1));
			break;
		case "wait":
			d.waitSeconds(Double.parseDouble(w[1]));
			break;
		case "shot":
			d.shot(w[1]);
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + line);
		}
	}

	/** As `am start` takes extras: whole numbers as int, true/false as boolean, else text. */
	private static void putExtra(Intent intent, String key, String value) {
		if (value.matches("-?\\d{1,9}")) {
			intent.putExtra(key, Integer.parseInt(value));
		} else if (value.equals("true") || value.equals("false")) {
			intent.putExtra(key, Boolean.parseBoolean(value));
		} else {
			intent.putExtra(key, value);
		}
	}
}
