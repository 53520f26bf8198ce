#!/usr/bin/python3
"""Stand-in for the vendor's update server: a real FTP server (Debian's python3-pyftpdlib) on
127.0.0.1, serving firmware and software updates laid out as FtpFirmwareHandler and
DiverMasterFtpSoftwareHandler read them. The program's host names reach it through the hosts file
beside this script (-Djdk.net.hosts.file=stubs/ftp/hosts).

At start it lays out its folder (stubs/ftp/root, not kept in git):
  firmware/<project>/<project>.<project>.01.txt  index for watches of version DMxx.yy.<project>.01
  firmware/<project>/DM<version>.fw2              image: 256-byte header + 32 sectors of 4 KB, with
                                                  the file checksum at 108 and the sector
                                                  checksums at 192 that the program checks
  software/divermaster/SoftwareInfo.txt           [Software], version, size, file name, [History]
  software/divermaster/<installer>                the installer it names
The account is checked against SHA-256 digests, so no plain text of it is kept here.

Usage: server.py [--port 21] [--firmware 10.71] [--software 1.0.1.0]
"""
import argparse
import hashlib
import os
import struct

from pyftpdlib.authorizers import AuthenticationFailed, DummyAuthorizer
from pyftpdlib.handlers import FTPHandler
from pyftpdlib.servers import FTPServer

USER_SHA256 = "f155310942413e91ed7857acbc69f94dacaf5df80cd8171e8fc5128d375274ea"
PASSWORD_SHA256 = "e7c75a0d264d618c5efeb2dc945c0685444ebf86497fa48902343da5e31ca652"
PROJECTS = ("12050", "15001")
SECTOR = 0x1000


def digest(text):
    return hashlib.sha256(text.encode()).hexdigest()


class DigestAuthorizer(DummyAuthorizer):
    """Read-only access to one home for the one account whose digests are kept above."""

    def __init__(self, home):
        super().__init__()
        self.home = home

    def validate_authentication(self, username, password, handler):
        if digest(username) != USER_SHA256 or digest(password) != PASSWORD_SHA256:
            raise AuthenticationFailed("Authentication failed.")

    def has_user(self, username):
        return digest(username) == USER_SHA256

    def get_home_dir(self, username):
        return self.home

    def has_perm(self, username, perm, path=None):
        return perm in "elr"

    def get_perms(self, username):
        return "elr"

    def get_msg_login(self, username):
        return "Welcome."

    def get_msg_quit(self, username):
        return "Goodbye."

    def impersonate_user(self, username, password):
        pass

    def terminate_impersonation(self, username):
        pass


def firmware_image(version):
    """A firmware file the program accepts: its body starts with the version string."""
    body = bytearray(32 * SECTOR)
    body[0:16] = version.encode().ljust(16, b"\0")
    for i in range(16, len(body)):
        body[i] = (i * 7 + i // SECTOR) & 0xFF
    header = bytearray(256)
    header[0:16] = version.encode().ljust(16, b"\0")
    for s in range(32):
        struct.pack_into("<H", header, 192 + 2 * s, sum(body[s * SECTOR:(s + 1) * SECTOR]) & 0xFFFF)
    image = header + body
    checksum = 0x5AA53968
    for i, c in enumerate(image):
        if 108 <= i <= 111:
            continue
        checksum = ((checksum << 8) & 0xFFFFFFFF) + ((checksum >> 24) & 0xFF)
        checksum = (checksum ^ c) & 0xFFFFFFFF
    struct.pack_into("<I", image, 108, checksum)
    return bytes(image)


def lay_out(root, firmware, software):
    for project in PROJECTS:
        folder = os.path.join(root, "firmware", project)
        os.makedirs(folder, exist_ok=True)
        version = "DM%s.%s.01" % (firmware, project)
        name = "DM%s.fw2" % firmware.replace(".", "")
        with open(os.path.join(folder, name), "wb") as f:
            f.write(firmware_image(version))
        with open(os.path.join(folder, "%s.%s.01.txt" % (project, project)), "w") as f:
            f.write("[Method2]\n0=%s,%s\n[History]\n%s: longer battery life, new depth alarm\n" % (version, name, version))
    folder = os.path.join(root, "software", "divermaster")
    os.makedirs(folder, exist_ok=True)
    installer = "DiverMaster-%s.sh" % software
    content = "#!/bin/sh\necho Diver Master %s installer\n" % software
    with open(os.path.join(folder, installer), "w") as f:
        f.write(content)
    with open(os.path.join(folder, "SoftwareInfo.txt"), "w") as f:
        f.write("[Software]\n%s\n%d\n%s\n[History]\n%s: faster download from the watch\n" % (software, len(content), installer, software))


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=21)
    parser.add_argument("--firmware", default="10.71")
    parser.add_argument("--software", default="1.0.1.0")
    args = parser.parse_args()
    root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "root")
    lay_out(root, args.firmware, args.software)
    handler = FTPHandler
    handler.authorizer = DigestAuthorizer(root)
    handler.passive_ports = range(60000, 60005)
    server = FTPServer(("127.0.0.1", args.port), handler)
    print("SERVING %s on 127.0.0.1:%d" % (root, args.port), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
