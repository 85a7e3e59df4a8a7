// Part of the stand-in for the app's servers (which can't be had): writes the small solid-colour
// placeholder PNGs that the seed's image URLs point at, into stubs/server/files/<host>/<path>.
//   java standin.Png                      every http://host/...png|jpg URL in seed.json whose file is missing
//   java standin.Png host/path.png W H [RRGGBB]   one file
// Run from the project root (or pass -Dstandin.dir).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Png {
	private Png() {
	}

	/** A w x h RGB PNG of one colour (0xRRGGBB). */
	public static byte[] solid(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + 3 * w];
				for (int x = 0; x < w; x++) {
					row[1 + 3 * x] = (byte) (rgb >> 16);
					row[2 + 3 * x] = (byte) (rgb >> 8);
					row[3 + 3 * x] = (byte) rgb;
				}
				for (int y = 0; y < h; y++) z.write(row);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(png, "IHDR", new byte[] { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
					(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
			chunk(png, "tEXt", "Comment\0placeholder picture of the stand-in for the app's servers".getBytes(StandardCharsets.ISO_8859_1));
			chunk(png, "IDAT", raw.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		o.write(int4(data.length));
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	/** A soft colour chosen from the name, so that different pictures look different. */
	static int colourOf(String name) {
		int[] soft = { 0xf4a7a7, 0xf6c98f, 0xf3e38d, 0xa9dc9a, 0x95d5d2, 0x9cc3ef, 0xb9a8ec, 0xe8a9d6, 0xc9c1b5, 0xa8d8b9 };
		return soft[Math.floorMod(name.hashCode(), soft.length)];
	}

	public static void main(String[] args) throws IOException {
		Path files = Path.of(System.getProperty("standin.dir", "stubs/server")).resolve("files");
		if (args.length >= 3) {
			write(files.resolve(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]),
					args.length > 3 ? Integer.parseInt(args[3], 16) : colourOf(args[0]));
			return;
		}
		String seed = Files.readString(files.resolveSibling("seed.json"), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("http://([a-z0-9.-]+)(/[A-Za-z0-9_./-]+\\.(?:png|jpg|jpeg))\"").matcher(seed);
		while (m.find()) {
			Path p = files.resolve(m.group(1) + m.group(2));
			if (!Files.exists(p)) write(p, 160, 160, colourOf(m.group(1) + m.group(2)));
		}
	}

	private static void write(Path p, int w, int h, int rgb) throws IOException {
		Files.createDirectories(p.getParent());
		Files.write(p, solid(w, h, rgb));
		System.out.println("wrote " + p);
	}
}
