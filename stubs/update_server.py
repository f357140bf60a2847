#!/usr/bin/env python3
"""Stand-in for the QuickViz update web server https://viz-lab.example.

Serves /updates/version.txt, /updates/changelog.txt and /updates/download.php?file=NAME from the
files version.txt, changelog.txt and NAME of a directory; anything else is 404.
Usage: python3 stubs/update_server.py DIRECTORY [PORT [DELAY [CERTFILE KEYFILE]]]   (PORT defaults to 443;
DELAY seconds between 64 KiB chunks slows downloads so that a progress bar can be seen; CERTFILE and KEYFILE, in
PEM, make it serve HTTPS, as the real server does)
The JVM finds it with -Djdk.net.hosts.file=stubs/hosts (127.0.0.1 viz-lab.example) and trusts its certificate
through -Djavax.net.ssl.trustStore.
"""
import http.server
import os
import ssl
import sys
import time
import urllib.parse

DIRECTORY = sys.argv[1]
DELAY = float(sys.argv[3]) if len(sys.argv) > 3 else 0


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        url = urllib.parse.urlparse(self.path)
        name = {"/updates/version.txt": "version.txt", "/updates/changelog.txt": "changelog.txt"}.get(url.path)
        if url.path == "/updates/download.php":
            name = os.path.basename(urllib.parse.parse_qs(url.query).get("file", [""])[0])
        path = os.path.join(DIRECTORY, name or "")
        if not name or not os.path.isfile(path):
            self.send_error(404)
            return
        with open(path, "rb") as f:
            data = f.read()
        self.send_response(200)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        for start in range(0, len(data), 65536):
            self.wfile.write(data[start:start + 65536])
            time.sleep(DELAY)


server = http.server.ThreadingHTTPServer(("", int(sys.argv[2]) if len(sys.argv) > 2 else 443), Handler)
if len(sys.argv) > 5:
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(sys.argv[4], sys.argv[5])
    server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()
