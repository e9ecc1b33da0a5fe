# Stand-in helper, sourced by the vboxmanage, docker-machine and boot2docker stand-ins: VirtualBox
# VMs kept as folders under $VBOX_USER_HOME (default ~/.VirtualBox), each with its power state,
# its shared folders and a small file tree that ssh works on.
VBOX_HOME="${VBOX_USER_HOME:-$HOME/.VirtualBox}"

fail() { echo "$*" >&2; exit 1; }
vm_dir() { echo "$VBOX_HOME/vms/$1"; }
vm_exists() { [ -d "$(vm_dir "$1")" ]; }
vm_state() { cat "$(vm_dir "$1")/state"; }
vm_set_state() { echo "$2" > "$(vm_dir "$1")/state"; }

vm_create() {
  mkdir -p "$(vm_dir "$1")" && touch "$(vm_dir "$1")/folders" && vm_set_state "$1" poweroff
}

# A start boots a fresh file tree: what was made outside the mounts is lost.
vm_boot() {
  d=$(vm_dir "$1")
  rm -rf "$d/fs" && mkdir -p "$d/fs/home/docker" "$d/fs/opt" "$d/fs/mnt" "$d/fs/tmp"
  vm_set_state "$1" running
}

# Runs a command line of ssh_one commands joined by &&, as the VM's shell would.
vm_ssh() {
  [ "$(vm_state "$1")" = running ] || fail "ssh: connect to host $1: Connection refused"
  vm="$1"; rest="$2"
  while :; do
    case "$rest" in
      *'&&'*) part="${rest%%&&*}"; rest="${rest#*&&}" ;;
      *) part="$rest"; rest="" ;;
    esac
    # shellcheck disable=SC2086
    ssh_one "$vm" $part || exit $?
    [ -n "$rest" ] || return 0
  done
}

vm_path() {
  case "$2" in /*) p="$2" ;; *) p="/home/docker/$2" ;; esac
  echo "$(vm_dir "$1")/fs$p"
}

ssh_one() {
  vm="$1"; shift
  [ "$1" = sudo ] && shift
  case "$1" in
    mkdir)
      if [ "$2" = -p ]; then mkdir -p "$(vm_path "$vm" "$3")"
      else mkdir "$(vm_path "$vm" "$2")" 2>/dev/null || fail "mkdir: can't create directory '$2': File exists or no such parent"
      fi ;;
    mount)
      [ "$2 $3" = "-t vboxsf" ] && [ $# -eq 5 ] || fail "mount: usage: mount -t vboxsf NAME DIR"
      host=$(awk -F '\t' -v n="$4" '$1 == n { print $2 }' "$(vm_dir "$vm")/folders")
      [ -n "$host" ] || fail "mount: mounting $4 on $5 failed: No such device"
      target=$(vm_path "$vm" "$5")
      [ -d "$target" ] && [ ! -L "$target" ] || fail "mount: mounting $4 on $5 failed: No such file or directory"
      rmdir "$target" 2>/dev/null || rm -rf "$target"
      ln -s "$host" "$target" ;;
    ls)
      [ -d "$(vm_path "$vm" "$2")" ] || fail "ls: $2: No such file or directory"
      ls "$(vm_path "$vm" "$2")/" ;;
    *) echo "sh: $1: not found" >&2; return 127 ;;
  esac
}
