#!/usr/bin/env python3
# Makes the card deck src/main/assets/flc.dat: a plain SQLite file (user_version 1) with
#   cats(id, free, name, path, cardcount, icon)            icon: PNG
#   cards(id, timestamp, cardtext, cardpic, audio, catid)  cardpic: PNG, audio: MP3
# Each picture is one solid shape in its own colour; each sound is a short tone of its own pitch,
# encoded with lame (Debian package lame). Run from the project's root: python3 build/make-deck.py
import colorsys, math, os, sqlite3, struct, subprocess, tempfile, wave, zlib

DECK = [
    ("Tiere", ["Hund", "Katze", "Pferd", "Vogel", "Fisch"]),
    ("Obst", ["Apfel", "Birne", "Banane", "Kirsche", "Traube"]),
    ("Haus", ["Tisch", "Stuhl", "Bett", "Lampe", "Tür"]),
    ("Kleidung", ["Hemd", "Hose", "Schuh", "Hut", "Rock"]),
    ("Verkehr", ["Auto", "Bus", "Zug", "Fahrrad", "Schiff"]),
]
SHAPES = ["circle", "square", "triangle", "diamond", "cross"]
STAMP = 1480000000


def inside(shape, x, y):  # x, y in -1..1
    if shape == "circle": return x * x + y * y <= 0.64
    if shape == "square": return abs(x) <= 0.7 and abs(y) <= 0.7
    if shape == "triangle": return -0.7 <= y <= 0.7 and abs(x) <= (y + 0.7) / 2
    if shape == "diamond": return abs(x) + abs(y) <= 0.8
    return (abs(x) <= 0.25 and abs(y) <= 0.8) or (abs(y) <= 0.25 and abs(x) <= 0.8)


def png(shape, rgb, size=96):
    rows = b""
    for j in range(size):
        row = b"\0"
        for i in range(size):
            x, y = (2 * i + 1) / size - 1, (2 * j + 1) / size - 1
            row += bytes(rgb) if inside(shape, x, y) else b"\xff\xff\xff"
        rows += row
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def colour(k, n):
    return [round(c * 255) for c in colorsys.hsv_to_rgb(k / n, 0.85, 0.85)]


def mp3(freq):
    with tempfile.TemporaryDirectory() as tmp:
        wav, out = os.path.join(tmp, "t.wav"), os.path.join(tmp, "t.mp3")
        with wave.open(wav, "wb") as w:
            w.setnchannels(1); w.setsampwidth(2); w.setframerate(16000)
            w.writeframes(b"".join(struct.pack("<h", int(12000 * math.sin(2 * math.pi * freq * t / 16000)))
                                   for t in range(6400)))
        subprocess.run(["lame", "--quiet", "-b", "32", wav, out], check=True)
        return open(out, "rb").read()


def main(path="src/main/assets/flc.dat"):
    if os.path.exists(path): os.remove(path)
    db = sqlite3.connect(path)
    db.execute("CREATE TABLE cats (id INTEGER PRIMARY KEY, free INTEGER, name TEXT, path TEXT, cardcount INTEGER, icon BLOB)")
    db.execute("CREATE TABLE cards (id INTEGER PRIMARY KEY, timestamp INTEGER, cardtext TEXT, cardpic BLOB, audio BLOB, catid INTEGER)")
    total = sum(len(words) for _, words in DECK)
    card = 0
    for c, (name, words) in enumerate(DECK, 1):
        db.execute("INSERT INTO cats VALUES (?, ?, ?, ?, ?, ?)",
                   (c, STAMP, name, name.lower(), len(words), png(SHAPES[c - 1], colour(c - 1, len(DECK)))))
        for k, word in enumerate(words):
            db.execute("INSERT INTO cards VALUES (?, ?, ?, ?, ?, ?)",
                       (card + 1, STAMP, word, png(SHAPES[k], colour(card, total)), mp3(300 + 20 * card), c))
            card += 1
    db.execute("PRAGMA user_version = 1")
    db.commit()
    db.execute("VACUUM")
    db.close()


if __name__ == "__main__":
    main()
