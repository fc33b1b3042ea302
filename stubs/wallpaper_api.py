#!/usr/bin/env python3
"""Stand-in for the wallpaper API, whose real server can't be had here: album pages, changed albums
(another than last_id) and a one-colour image for each picture, from albums.json.
Usage: python3 stubs/wallpaper_api.py [PORT, by default wpa_api_base_url's]
"""
import json
import os
import re
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE_SIZE = 2
with open(os.path.join(HERE, "albums.json")) as f:
    ALBUMS = json.load(f)


def gif(rgb):  # one pixel, which the app scales up
    return b"GIF89a\1\0\1\0\x80\0\0" + rgb + b"\0\0\0,\0\0\0\0\1\0\1\0\0\2\2D\1\0;"


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        img = "http://%s/img/a" % self.headers["Host"]
        if url.path == "/albums":
            page = int(query["page"])
            self.send([{"name": a["name"], "size": a["size"], "count": str(a["wallpapers"]),
                        "source": img + str(a["id"]), "package_name": a.get("package_name", "")}
                       for a in ALBUMS[page * PAGE_SIZE:(page + 1) * PAGE_SIZE] if page >= 0])
        elif url.path == "/album/change":
            others = [a for a in ALBUMS if a["id"] != int(query["last_id"])]
            a = others[int(query["req_count"]) % len(others)]
            self.send({"id": a["id"], "detail": a["detail"], "cover": img + str(a["id"]),
                       "wallpapers": [{"source": "%s%d-w%d" % (img, a["id"], n + 1)} for n in range(a["wallpapers"])]})
        elif url.path.startswith("/img/"):
            # the size suffix that the app adds is left out of the colour
            self.send(gif(zlib.crc32(url.path.split("_")[0].encode()).to_bytes(4, "big")[:3]), "image/gif")
        else:
            self.send_error(404)

    def send(self, body, content_type="application/json"):
        body = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    with open(os.path.join(HERE, "..", "src", "main", "res", "values", "strings.xml")) as f:
        port = int(sys.argv[1] if len(sys.argv) > 1 else re.search(r'api_base_url">http://[^:]+:(\d+)', f.read()).group(1))
    print("wallpaper API stand-in on http://localhost:%d/" % port, flush=True)
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
